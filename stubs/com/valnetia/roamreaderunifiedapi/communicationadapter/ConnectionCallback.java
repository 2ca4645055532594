// Stand-in for the ROAM reader SDK's ConnectionCallback: outcome of opening and closing a reader link.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;

public interface ConnectionCallback {
    void onOpenSuccess();

    void onOpenError(DeviceStatus errorStatus);

    void onClose(String message);
}
