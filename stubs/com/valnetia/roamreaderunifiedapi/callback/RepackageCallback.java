// Stand-in for the ROAM reader SDK's RepackageCallback (outcome of repackaging a firmware file).
package com.valnetia.roamreaderunifiedapi.callback;

public interface RepackageCallback {
    void onComplete(boolean isSuccess);
}
