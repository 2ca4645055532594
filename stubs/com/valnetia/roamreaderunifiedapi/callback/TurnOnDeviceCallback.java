// Stand-in for the ROAM reader SDK's TurnOnDeviceCallback (outcome of turning a reader on through the audio jack).
package com.valnetia.roamreaderunifiedapi.callback;

public interface TurnOnDeviceCallback {
    void notSupported();
}
