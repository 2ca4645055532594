// Stand-in for the ROAM reader SDK's DeviceResponseHandler (receives a command's progress and its response map).
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

public interface DeviceResponseHandler {
    void onResponse(Map<Parameter, Object> data);

    void onProgress(ProgressMessage message, String additionalMessage);
}
