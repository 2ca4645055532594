/*
 * Sends RBA messages and custom flag commands to the pin pad through the card reader connection
 * manager, wrapping each in one shared recovery step. On an I/O, not-connected or timeout result,
 * recovery reconnects the pin pad once and repeats the operation, or disconnects if the reconnect
 * fails.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.CardReaderConnectionManager;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.List;

public class RbaMessageSender {
    public static final RbaMessageSender instance = new RbaMessageSender();

    private RbaMessageSender() {
    }

    /**
     * Recovery is always allowed here; pass false to sendMessageWithRecovery to get the first
     * result as is.
     */
    public ERROR_ID sendMessage(IngenicoRbaWrapper rbaWrapper, MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tags) {
        return sendMessageWithRecovery(rbaWrapper, messageId, params, tags, true);
    }

    public ERROR_ID sendMessageWithRecovery(IngenicoRbaWrapper rbaWrapper, MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tags, boolean allowConnectionRecovery) {
        return executeWithRecovery(rbaWrapper, allowConnectionRecovery, () ->
            CardReaderConnectionManager.instance.processMessageWithParameters(messageId, params, tags));
    }

    public ERROR_ID sendFlagCommand(IngenicoRbaWrapper rbaWrapper, String commandType, Boolean commandParam) {
        // commandParam is unboxed inside the lambda, so a null value throws NullPointerException
        // when the command runs.
        return executeWithRecovery(rbaWrapper, true, () -> CardReaderConnectionManager.instance.sendCustomMessage(commandType, commandParam.booleanValue()));
    }

    // On a connection error, reconnects the pin pad once and retries the operation
    private ERROR_ID executeWithRecovery(IngenicoRbaWrapper rbaWrapper, boolean allowConnectionRecovery, Performable performable) {
        ERROR_ID recoveryResponse = performable.perform();

        if (allowConnectionRecovery) {
            switch (recoveryResponse) {
                case RESULT_ERROR_IO_COMMUNICATION:
                case RESULT_ERROR_NOT_CONNECTED:
                case RESULT_ERROR_TIMEOUT:

                    // Outside listeners get no connection notifications during the reconnect, and
                    // these are switched back on whatever its outcome.
                    rbaWrapper.setAllowConnectionNotificationsForOutsideListeners(false);
                    boolean success = rbaWrapper.disconnectAndConnectPinPad();
                    rbaWrapper.setAllowConnectionNotificationsForOutsideListeners(true);

                    // The retry result is returned as is, even if it is another connection error;
                    // there is no second retry.
                    if (success) {
                        recoveryResponse = performable.perform();
                    } else {
                        // When reconnecting fails, the wrapper is disconnected and the first error
                        // code is returned.
                        rbaWrapper.disconnect(false);
                    }
                    break;
                default:
            }
        }

        return recoveryResponse;
    }

    interface Performable {
        ERROR_ID perform();
    }
}
