// Stand-in for the ROAM reader SDK's ReleaseHandler (told when a device manager is released).
package com.valnetia.roamreaderunifiedapi.callback;

public interface ReleaseHandler {
    void done();
}
