package com.fenterio.terminal.ingenico.error;

import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.ApplicationSelectionError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.CardReadError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.CommunicationError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.ConfigurationError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.DeviceError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.EmvError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.GeneralError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.MacSecurityError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.PinEntryError;
import com.alnolix.rba_sdk.ERROR_ID;

/**
 * Utility for converting error codes and response codes from RBA from or into re-usable wrapper errors.
 */
public abstract class IngenicoRbaErrorMapper {

    /**
     * Convert an ERROR_ID from the Ingenico RBA SDK, e.g. received from "onError" into a corresponding wrapper error.
     *
     * If the ERROR_ID is "RESULT_SUCCESS", this method will return null since there is no error to tranform. This
     * is to allow callers to execute code such as:
     * <pre> {@code
     *      void onSomethingFailed(ERROR_ID id) {
     *          IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(id);
     *          if (error != null) {
     *              listener.onSomethingFailed(error);
     *          }
     *      }
     * } </pre>
     *
     * @param rbaErrorId - the ERROR_ID to convert
     * @return A general wrapper error indicating the error that occured. This is null if the rbaErrorId is RESULT_SUCCESS
     */
    @SuppressWarnings("java:S1479")
    public static IngenicoRbaWrapperError convertRbaErrorToWrapperError(ERROR_ID rbaErrorId) {
        // Any ERROR_ID without its own case keeps this default, including the ones listed
        // explicitly before default.
        IngenicoRbaWrapperError error = GeneralError.GeneralError;
        // rbaErrorId must not be null, since a switch on a null enum throws NullPointerException.
        switch (rbaErrorId) {
                case RESULT_SUCCESS:
                    error = null;
                    break;
                case RESULT_ERROR_IO_COMMUNICATION:
                // Timeouts are reported as IoError, so callers cannot tell them apart from I/O
                // failures.
                case RESULT_ERROR_TIMEOUT:
                    error = CommunicationError.IoError;
                    break;
                case RESULT_ERROR_NOT_CONNECTED:
                    error = CommunicationError.DeviceNotConnected;
                    break;
                case RESULT_ERROR_NOT_PAIRED:
                    error = CommunicationError.DeviceNotPaired;
                    break;
                case RESULT_ERROR_TERMINAL_LOCKED:
                    error = DeviceError.TerminalLocked;
                    break;
                case RESULT_ERROR_ALREADY_CONNECTED:
                    error = CommunicationError.AlreadyConnected;
                    break;
                case RESULT_ERROR_NOT_INITIALIZED:
                    error = ConfigurationError.RbaNotInitialized;
                    break;
                // These listed cases fall through to default and so keep GeneralError.
                case RESULT_ERROR_PARAMETER_NULL:
                case RESULT_ERROR_INVALID_STATE:
                case RESULT_INVALID_TIMES_OF_PIN_ENTRY:
                case RESULT_ABORT:
                case NONE:
                case RESULT_ERROR_DATABASE_TRANSACTION_FAIL:
                case RESULT_ERROR_ALREADY_INITIALIZED:
                case RESULT_ERROR_CONNECTION_LOST:
                case UNKNOWN:
                default:
                    break;
        }
        return error;
    }

    /**
     * Convert an EMV error code from an EMV event or EMV response into a corresponding wrapper error.
     *
     * <p>
     * NOTE: This should only be used for EMV responses. Otherwise, stick to ERROR_ID which can be received from onError.
     *
     * @param emvErrorResponseCode - the EMV error response code to convert
     * @return a wrapper error corresponding to the response code
     */
    @SuppressWarnings("java:S1479")
    public static IngenicoRbaWrapperError convertEmvErrorCode(IngenicoEmvErrorResponseCode  emvErrorResponseCode) {
        // A null code maps to GeneralError here, unlike the other converters, whose switch would
        // throw.
        if (null == emvErrorResponseCode) {
            return GeneralError.GeneralError;
        }

        // Unlisted codes, including INVALID_DATA and DATA_MISSING, are reported as a plain EMV
        // failure.
        IngenicoRbaWrapperError error = EmvError.Fail;
        switch (emvErrorResponseCode) {
            case APPLICATION_BLOCKED:
                error = EmvError.ApplicationBlocked;
                break;
            case APPLICATION_NOT_SELECTED:
                error = ApplicationSelectionError.Unexpected;
                break;
            case ENCRYPTION_FAILED:
                error = CardReadError.EncryptionFailure;
                break;
            // A failed confirmation response is reported the same way as a cancellation on the
            // device.
            case CONFIRMATION_RESPONSE_FAILED:
            case TRANSACTION_CANCELLED:
                error = CardReadError.CancelledOnDevice;
                break;
            case CARD_NOT_SUPPORTED:
                error = EmvError.CardNotSupported;
                break;
            case CARD_APPLICATION_BLOCKED:
                error = EmvError.CardApplicationBlocked;
                break;
            case CARD_DATA_INVALID:
                error = EmvError.CardDataInvalid;
                break;
            case CARD_DATA_INVALID_NO_FALLBACK:
                error = EmvError.CardDataInvalidNoFallback;
                break;
            case CARD_REMOVED_PREMATURELY:
                error = EmvError.CardRemoved;
                break;
            case CARD_APPLICATION_EXPIRED:
                error = EmvError.CardApplicationExpired;
                break;
            case NO_PIN_KEY:
                error = PinEntryError.InvalidKeyIndex;
                break;
            case PIN_NOT_ENTERED:
                error = PinEntryError.PinLengthTooShort;
                break;
            // A failed send and a missing response both become ResponseTimeout.
            case AUTH_REQUEST_SENT_FAILED:
            case AUTH_RESPONSE_TIMEOUT:
                error = EmvError.ResponseTimeout;
                break;
            case INVALID_DATA:
            case DATA_MISSING:
            default:
                break;
        }
        return error;
    }

    /**
     * Convert the MAC value calculation response status into a corresponding wrapper error.
     *
     * @param status the MAC value calculation response status
     * @return a wrapper error corresponding to the response status, or null on success
     */
    public static IngenicoRbaWrapperError convertMacValueCalculationErrorToWrapperError(
            IngenicoMacValueCalculationResponseStatus status
    ) {

        // This value is kept only if status matches no case; a null status throws from the switch.
        IngenicoRbaWrapperError error = GeneralError.GeneralError;
        switch (status) {
            case SECURITY_APPLICATION_ERROR:
                error= MacSecurityError.SecurityAppError;
                break;
            case FAILURE:
                error = MacSecurityError.CalculationFailure;
                break;
            // Success yields null, so callers must check for null before reporting an error.
            case SUCCESS:
                error = null;
                break;
        }
        return error;
    }
}
