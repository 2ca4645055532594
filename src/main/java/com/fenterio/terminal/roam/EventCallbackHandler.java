package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class that receives events coming from the RUA API; when a response is received the
 * callback is onResponse(), otherwise onProgress().
 *
 * @see DeviceResponseHandler
 */
public class EventCallbackHandler implements DeviceResponseHandler {

    private static final CommerceLogger logger =
            CommerceLogger.getLogger(EventCallbackHandler.class);
    /**
     * Guarded by synchronizing on the list itself; events only ever go to its last element.
     */
    private final ArrayList<MessageQueue> listeners;

    public EventCallbackHandler() {
        this.listeners = new ArrayList<>();
    }

    /**
     * Creates an instance of Message Queue and subscribes it to this callback handler.
     *
     * @param visitor listen responses visitor.
     * @return Instance of a message queue.
     */
    public MessageQueue createListener(MessageVisitor visitor) {
        // Appended at the end, so the new queue takes all later events until it is removed.
        MessageQueue messageQueue = new MessageQueue(visitor);
        synchronized (this.listeners) {
            this.listeners.add(messageQueue);
        }
        return messageQueue;
    }

    /**
     * Progress events from the card reader; forwarded to the most recently added listener.
     *
     * @param progressMessage the progress message
     * @param additional any additional caption
     * @see ProgressMessage
     */
    @Override
    public void onProgress(ProgressMessage progressMessage, String additional) {
        ProgressResponse response = null;
        // A null progress message is only logged; nothing is queued.
        if (null != progressMessage) {
            String message = "null";
            if (null != additional)
                message = additional;
            logger.debug("onProgress: {} additional {}", progressMessage.name(), message);
            // The raw additional value is passed on, so it may be null; only the log line shows
            // "null".
            response = new ProgressResponse(progressMessage, additional);
        } else {
            logger.debug("onProgress: null progressMessage");
        }
        if (null != response) {
            // Only the newest queue receives progress; older ones get nothing while a newer one
            // exists.
            MessageQueue last = this.lastListener();
            if (null != last) {
                last.addResponse(response);
            }
        }
    }

    /**
     * Responses from the card reader, which are the result from issuing a device command.
     * The response type is chosen from the command found in the parameters and is forwarded
     * to the most recently added listener.
     *
     * @param parms response parameters keyed by {@link Parameter}.
     * @see Parameter
     */
    @Override
    public void onResponse(Map<Parameter, Object> parms) {
        // Throws NullPointerException if parms is null; every parameter is logged at debug level.
        for (Parameter entry : parms.keySet()) {
            logger.debug("[RUA-Parameter] " + entry + " = " + parms.get(entry));
        }
        RuaResponse response = null;
        // A Command entry of any other type throws ClassCastException; a missing entry yields
        // null.
        Command command = (Command)parms.get(Parameter.Command);
        if (null != command) {
            switch (command) {
                case ReadCapabilities:
                    response = new TimeoutResponse();
                    break;
                case EnableContactless:
                    response = new StatusResponse();
                    break;
                case DisableContactless:
                    response = new ResetResponse();
                    break;
                case RawCommand:
                    response = new ResultResponse();
                    break;
                case ClearAIDsList:
                    response = new PairingResponse();
                    break;
                case SubmitAIDsList:
                    response = new VersionResponse();
                    break;
                case SubmitContactlessAIDsList:
                    response = new BatteryResponse();
                    break;
                case ClearPublicKeys:
                    response = new KeyResponse();
                    break;
                case SubmitPublicKey:
                    response = new ErrorResponse();
                    break;
                case ConfigureAmountDOLData:
                    response = new DeviceResponse();
                    break;
                case ConfigureOnlineDOLData:
                    response = new SignatureResponse();
                    break;
                case ConfigureResponseDOLData:
                    response = new ConfigResponse();
                    break;
                case ConfigureContactlessOnlineDOLData:
                    response = new EmvResponse();
                    break;
                case ConfigureContactlessResponseDOLData:
                    response = new CardResponse();
                    break;
                case ConfigureUserInterfaceOptions:
                    response = new AbortResponse();
                    break;
                case ConfigureContactlessTransaction:
                    response = new PinResponse();
                    break;
                case EMVStartTransaction:
                    response = new ReceiptResponse();
                    break;
                case EMVTransactionData:
                    response = new CryptogramResponse();
                    break;
                case EMVCompleteTransaction:
                    response = new TrackResponse();
                    break;
                case EMVTransactionStop:
                    response = new SimpleResponse();
                    break;
                case EMVFinalApplicationSelection:
                    response = new AmountResponse();
                    break;
                // Commands not listed produce no response, so the event is dropped.
                default:
                    break;
            }
        }
        if (null != response) {
            // Filled before queuing, so the listener receives it already populated.
            response.addParameters(parms);
            MessageQueue last = this.lastListener();
            // With no listener registered, the response is discarded.
            if (null != last) {
                last.addResponse(response);
            }
        }
    }

    /**
     * Removes a listener from the list and stops it.
     *
     * @param listener instance of the message queue listener
     */
    public void removeListener(MessageQueue listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
        // Called outside the lock, and even when the queue was not in the list.
        listener.stop();
    }

    /**
     * Returns null when no listener is registered.
     */
    private MessageQueue lastListener() {
        MessageQueue last = null;
        synchronized (this.listeners) {
            // Size and element are read under one lock so a concurrent removal cannot make the
            // index invalid.
            int size = this.listeners.size();
            if (size > 0) {
                last = this.listeners.get(size - 1);
            }
        }
        return last;
    }

}
