// Stand-in for the ROAM reader SDK's TransactionManager: the transaction commands of a reader.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

public interface TransactionManager {
    /** Sends the command named by Parameter.Command with the other entries as its input. */
    void sendCommand(Map<Parameter, Object> input, DeviceResponseHandler handler);

    void waitForCardRemoval(Integer timeoutSeconds, DeviceResponseHandler handler);

    void cancelLastCommand();
}
