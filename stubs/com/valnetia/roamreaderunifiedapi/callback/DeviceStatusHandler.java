// Stand-in for the ROAM reader SDK's DeviceStatusHandler (link state of the reader).
package com.valnetia.roamreaderunifiedapi.callback;

public interface DeviceStatusHandler {
    void onConnected();

    void onDisconnected();

    void onError(String message);
}
