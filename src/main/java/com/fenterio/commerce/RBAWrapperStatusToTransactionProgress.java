/*
 * Translates the status values reported by an Ingenico RBA terminal wrapper into the commerce
 * layer's transaction progress values. The static convert method does all the work in one switch.
 * Most statuses map to a progress constant with the same name, and a few are renamed on the way
 * across. Any non-null status without a case is logged and becomes null. The class keeps no state
 * of its own beyond its two loggers, so calls to convert don't depend on each other or on call
 * order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static members, so callers use convert directly and never need an instance.
 */
public class RBAWrapperStatusToTransactionProgress
{
    /**
     * This SLF4J logger is not called directly anywhere in this file. It exists only so that
     * commerceLogger below can be built from it.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(RBAWrapperStatusToTransactionProgress.class);
    /**
     * Wraps the SLF4J logger together with this class's name. Its only use here is the debug
     * message in the default branch of convert.
     */
    private static final CommerceLogger commerceLogger =
            CommerceLogger.getLogger(logger,
                    RBAWrapperStatusToTransactionProgress.class.getName());

    /**
     * Returns the matching ECLTransactionProgress for status, or null when the switch has no case
     * for it, so callers must handle a null result. A null status throws NullPointerException
     * before any case is tested, because Java's switch on an enum reference dereferences it. That
     * means null input never reaches the default branch and is never logged there.
     */
    public static ECLTransactionProgress convert(IngenicoRbaWrapperStatus status)
    {
        // Left uninitialised on purpose. Every case, including default, assigns it before its
        // break, which satisfies Java's definite-assignment rule for the single return at the end.
        // If a new case forgets the assignment, the compiler reports it instead of silently
        // returning a stale value.
        ECLTransactionProgress result;

        // Cases are grouped by workflow stage (card entry, smart card, language and application
        // selection, PIN, amount, signature, updates, gratuity, fees, DCC, zip code). The order
        // has no effect on the result, since each case ends in break and no case falls through.
        switch (status)
        {
            // UNDEFINED maps to the real constant ECLTransactionProgress.UNDEFINED. This is the
            // only status that produces it, which keeps it distinct from the null returned for
            // statuses without a case.
            case UNDEFINED:
                result = ECLTransactionProgress.UNDEFINED;
                break;
            case ONLINE_AUTHORISATION:
                result = ECLTransactionProgress.ONLINE_AUTHORISATION;
                break;
            case CARD_ENTRY_PROMPTED:
                result = ECLTransactionProgress.CARD_ENTRY_PROMPTED;
                break;
            case BAD_CARD_ENTRY_PROMPTED:
                result = ECLTransactionProgress.BAD_CARD_ENTRY_PROMPTED;
                break;
            case CARD_READ_ERROR:
                result = ECLTransactionProgress.CARD_READ_ERROR;
                break;
            case CARD_READ_DECLINED:
                result = ECLTransactionProgress.CARD_READ_DECLINED;
                break;
            case CARD_INSERT_ERROR:
                result = ECLTransactionProgress.CARD_INSERT_ERROR;
                break;
            case CARD_REMOVE_PROMPTED:
                result = ECLTransactionProgress.CARD_REMOVE_PROMPTED;
                break;
            // Renamed mapping: the wrapper's CARD_REMOVED arrives on the progress side as
            // SMARTCARD_REMOVED. For example, convert(CARD_REMOVED) returns SMARTCARD_REMOVED, and
            // this is the only status that yields that value.
            case CARD_REMOVED:
                result = ECLTransactionProgress.SMARTCARD_REMOVED;
                break;
            case CARD_FLOOR_LIMIT_EXCEEDED:
                result = ECLTransactionProgress.CARD_FLOOR_LIMIT_EXCEEDED;
                break;
            case CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED:
                result = ECLTransactionProgress.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED;
                break;
            case SMARTCARD_INSERTED:
                result = ECLTransactionProgress.SMARTCARD_INSERTED;
                break;
            case SMARTCARD_PROCESSING:
                result = ECLTransactionProgress.SMARTCARD_PROCESSING;
                break;
            case SMARTCARD_PROCESSING_ONLINE:
                result = ECLTransactionProgress.SMARTCARD_PROCESSING_ONLINE;
                break;
            case SMARTCARD_REVERSING:
                result = ECLTransactionProgress.SMARTCARD_REVERSING;
                break;
            case CARD_ENTRY_BYPASSED:
                result = ECLTransactionProgress.CARD_ENTRY_BYPASSED;
                break;
            case CARD_ENTRY_TIMED_OUT:
                result = ECLTransactionProgress.CARD_ENTRY_TIMED_OUT;
                break;
            case CARD_ENTRY_ABORTED:
                result = ECLTransactionProgress.CARD_ENTRY_ABORTED;
                break;
            case CARD_SWIPED:
                result = ECLTransactionProgress.CARD_SWIPED;
                break;
            case CARD_TAPPED:
                result = ECLTransactionProgress.CARD_TAPPED;
                break;
            case SMARTCARD_TAPPED:
                result = ECLTransactionProgress.SMARTCARD_TAPPED;
                break;
            case CARD_SWIPE_SMARTCARD_REJECTED:
                result = ECLTransactionProgress.CARD_SWIPE_SMARTCARD_REJECTED;
                break;
            case CARD_SWIPE_ERROR:
                result = ECLTransactionProgress.CARD_SWIPE_ERROR;
                break;
            // Renamed mapping: CARD_FALLBACK_PROMPT becomes CARD_SWIPE_FALLBACK_PROMPTED. Code
            // searching the progress enum for the wrapper's name will not find it.
            case CARD_FALLBACK_PROMPT:
                result = ECLTransactionProgress.CARD_SWIPE_FALLBACK_PROMPTED;
                break;
            case LANGUAGE_SELECTED_MANUALLY:
                result = ECLTransactionProgress.LANGUAGE_SELECTED_MANUALLY;
                break;
            case LANGUAGE_SELECTED_AUTOMATICALLY:
                result = ECLTransactionProgress.LANGUAGE_SELECTED_AUTOMATICALLY;
                break;
            case APPLICATION_SELECTION_STARTED:
                result = ECLTransactionProgress.APPLICATION_SELECTION_STARTED;
                break;
            case APPLICATION_SELECTED_MANUALLY:
                result = ECLTransactionProgress.APPLICATION_SELECTED_MANUALLY;
                break;
            case APPLICATION_SELECTED_AUTOMATICALLY:
                result = ECLTransactionProgress.APPLICATION_SELECTED_AUTOMATICALLY;
                break;
            case APPLICATION_SELECTION_ACCEPTED:
                result = ECLTransactionProgress.APPLICATION_SELECTION_ACCEPTED;
                break;
            case APPLICATION_SELECTION_REJECTED:
                result = ECLTransactionProgress.APPLICATION_SELECTION_REJECTED;
                break;
            case APPLICATION_SELECTION_COMPLETED:
                result = ECLTransactionProgress.APPLICATION_SELECTION_COMPLETED;
                break;
            case EXTERNAL_APPLICATION_SELECTION_STARTED:
                result = ECLTransactionProgress.EXTERNAL_APPLICATION_SELECTION_STARTED;
                break;
            case EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED:
                result =
                        ECLTransactionProgress.EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED;
                break;
            case EXTERNAL_PAYMENT_TYPE_SELECTION_COMPLETED:
                result = ECLTransactionProgress
                        .EXTERNAL_PAYMENT_TYPE_SELECTION_COMPLETED;
                break;
            case EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED:
                result =
                        ECLTransactionProgress.EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED;
                break;
            case EXTERNAL_ACCOUNT_TYPE_SELECTION_COMPLETED:
                result = ECLTransactionProgress
                        .EXTERNAL_ACCOUNT_TYPE_SELECTION_COMPLETED;
                break;
            case PIN_ENTRY_STARTED:
                result = ECLTransactionProgress.PIN_ENTRY_STARTED;
                break;
            case PIN_ENTRY_OFFLINE_ACCEPTED:
                result = ECLTransactionProgress.PIN_ENTRY_OFFLINE_ACCEPTED;
                break;
            case PIN_ENTRY_ONLINE_ACCEPTED:
                result = ECLTransactionProgress.PIN_ENTRY_ONLINE_ACCEPTED;
                break;
            case PIN_ENTRY_COMPLETED:
                result = ECLTransactionProgress.PIN_ENTRY_COMPLETED;
                break;
            case PIN_ENTRY_ABORTED:
                result = ECLTransactionProgress.PIN_ENTRY_ABORTED;
                break;
            case PIN_ENTRY_BYPASSED:
                result = ECLTransactionProgress.PIN_ENTRY_BYPASSED;
                break;
            case PIN_ENTRY_TIMED_OUT:
                result = ECLTransactionProgress.PIN_ENTRY_TIMED_OUT;
                break;
            case PIN_ENTRY_INCORRECT:
                result = ECLTransactionProgress.PIN_ENTRY_INCORRECT;
                break;
            case LAST_PIN_ENTRY:
                result = ECLTransactionProgress.LAST_PIN_ENTRY;
                break;
            case AMOUNT_CONFIRMATION_STARTED:
                result = ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED;
                break;
            case AMOUNT_CONFIRMATION_COMPLETED:
                result = ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED;
                break;
            case AMOUNT_CONFIRMATION_ABORTED:
                result = ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED;
                break;
            case AMOUNT_CONFIRMATION_BYPASSED:
                result = ECLTransactionProgress.AMOUNT_CONFIRMATION_BYPASSED;
                break;
            case AMOUNT_CONFIRMATION_TIMED_OUT:
                result = ECLTransactionProgress.AMOUNT_CONFIRMATION_TIMED_OUT;
                break;
            case SIGNATURE_VERIFICATION_STARTED:
                result = ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED;
                break;
            case SIGNATURE_VERIFICATION_COMPLETED:
                result = ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED;
                break;
            case VOICE_REFERRAL_STARTED:
                result = ECLTransactionProgress.VOICE_REFERRAL_STARTED;
                break;
            case VOICE_REFERRAL_COMPLETED:
                result = ECLTransactionProgress.VOICE_REFERRAL_COMPLETED;
                break;
            case SIGNATURE_PROCESSING_STARTED:
                result = ECLTransactionProgress.SIGNATURE_PROCESSING_STARTED;
                break;
            case VOICE_REFERRAL_PROCESSING_STARTED:
                result = ECLTransactionProgress.VOICE_REFERRAL_PROCESSING_STARTED;
                break;
            // The three KEYS_UPDATE_ statuses gain a DEVICE_ prefix on the progress side. For
            // example, convert(KEYS_UPDATE_ABORTED) returns DEVICE_KEYS_UPDATE_ABORTED, so a
            // search for the wrapper's name alone misses these targets.
            case KEYS_UPDATE_STARTED:
                result = ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED;
                break;
            case KEYS_UPDATE_COMPLETED:
                result = ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED;
                break;
            case KEYS_UPDATE_ABORTED:
                result = ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED;
                break;
            case PIN_PAD_WAITING_STARTED:
                result = ECLTransactionProgress.PIN_PAD_WAITING_STARTED;
                break;
            case PIN_PAD_WAITING:
                result = ECLTransactionProgress.PIN_PAD_WAITING;
                break;
            case PIN_PAD_WAITING_COMPLETED:
                result = ECLTransactionProgress.PIN_PAD_WAITING_COMPLETED;
                break;
            case PIN_PAD_INITIALIZING:
                result = ECLTransactionProgress.PIN_PAD_INITIALIZING;
                break;
            case ATM_CARD_REJECTED:
                result = ECLTransactionProgress.ATM_CARD_REJECTED;
                break;
            case PIN_PAD_SIGNATURE_DRAWING_STARTED:
                result = ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED;
                break;
            case PIN_PAD_SIGNATURE_DRAWING_COMPLETED:
                result =
                        ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED;
                break;
            case PIN_PAD_RESETTING:
                result = ECLTransactionProgress.PIN_PAD_RESETTING;
                break;
            case PIN_PAD_REBOOTING:
                result = ECLTransactionProgress.PIN_PAD_REBOOTING;
                break;
            // FENTERIO_UPDATE_STARTED and FENTERIO_UPDATE_REBOOT keep their names on the progress
            // side. The completed and failed statuses below switch to DEVICE_UPDATE_ values
            // instead.
            case FENTERIO_UPDATE_STARTED:
                result = ECLTransactionProgress.FENTERIO_UPDATE_STARTED;
                break;
            case FENTERIO_UPDATE_REBOOT:
                result = ECLTransactionProgress.FENTERIO_UPDATE_REBOOT;
                break;
            case FENTERIO_UPDATE_COMPLETED:
                result = ECLTransactionProgress.DEVICE_UPDATE_COMPLETED;
                break;
            // Both the prefix and the wording change here: a failed update is returned as
            // DEVICE_UPDATE_ABORTED. No other status maps to that value in this switch, so
            // convert's output alone cannot tell a failed update apart from an aborted one.
            case FENTERIO_UPDATE_FAILED:
                result = ECLTransactionProgress.DEVICE_UPDATE_ABORTED;
                break;
            case CARD_READER_TRANSACTION_STARTED:
                result = ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
                break;
            case CARD_READER_TRANSACTION_COMPLETED:
                result = ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED;
                break;
            // The plain PAYMENT_TYPE_ and ACCOUNT_TYPE_ selection statuses stay separate from
            // their EXTERNAL_ counterparts above. Each maps to its own progress value rather than
            // being merged.
            case PAYMENT_TYPE_SELECTION_STARTED:
                result = ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED;
                break;
            case PAYMENT_TYPE_SELECTION_COMPLETED:
                result = ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED;
                break;
            case ACCOUNT_TYPE_SELECTION_STARTED:
                result = ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_STARTED;
                break;
            case ACCOUNT_TYPE_SELECTION_COMPLETED:
                result = ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_COMPLETED;
                break;
            case GRATUITY_ENTRY_STARTED:
                result = ECLTransactionProgress.GRATUITY_ENTRY_STARTED;
                break;
            case GRATUITY_ENTRY_COMPLETED:
                result = ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED;
                break;
            case CHANGE_LANGUAGE_STARTED:
                result = ECLTransactionProgress.CHANGE_LANGUAGE_STARTED;
                break;
            case CHANGE_LANGUAGE_COMPLETED:
                result = ECLTransactionProgress.CHANGE_LANGUAGE_COMPLETED;
                break;
            // The gratuity statuses below map one-to-one onto same-named values. The quick-value
            // and custom-value entry paths each keep their own STARTED and COMPLETED pair.
            case GRATUITY_QUICK_VALUE_ENTRY_STARTED:
                result = ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_STARTED;
                break;
            case GRATUITY_QUICK_VALUE_ENTRY_COMPLETED:
                result =
                        ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED;
                break;
            case GRATUITY_CUSTOM_VALUE_ENTRY_STARTED:
                result =
                        ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED;
                break;
            case GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED:
                result = ECLTransactionProgress
                        .GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED;
                break;
            case GRATUITY_VALUE_VERIFICATION_STARTED:
                result =
                        ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED;
                break;
            case GRATUITY_VALUE_VERIFICATION_COMPLETED:
                result =
                        ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_COMPLETED;
                break;
            case GRATUITY_CANCELLATION_CONFIRMATION_STARTED:
                result = ECLTransactionProgress
                        .GRATUITY_CANCELLATION_CONFIRMATION_STARTED;
                break;
            case GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED:
                result = ECLTransactionProgress
                        .GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED;
                break;
            case SURCHARGE_CONFIRMATION_STARTED:
                result = ECLTransactionProgress.SURCHARGE_CONFIRMATION_STARTED;
                break;
            // SURCHARGE_CONFIRMATION_CHANGE_CARD is passed through as its own value, separate from
            // SURCHARGE_CONFIRMATION_ACCEPTED. There is no rejected counterpart for surcharge in
            // this switch, unlike DCC below.
            case SURCHARGE_CONFIRMATION_CHANGE_CARD:
                result =
                        ECLTransactionProgress.SURCHARGE_CONFIRMATION_CHANGE_CARD;
                break;
            case SURCHARGE_CONFIRMATION_ACCEPTED:
                result = ECLTransactionProgress.SURCHARGE_CONFIRMATION_ACCEPTED;
                break;
            case SERVICE_FEE_CONFIRMATION_STARTED:
                result =
                        ECLTransactionProgress.SERVICE_FEE_CONFIRMATION_STARTED;
                break;
            case SERVICE_FEE_CONFIRMATION_ACCEPTED:
                result =
                        ECLTransactionProgress.SERVICE_FEE_CONFIRMATION_ACCEPTED;
                break;
            case DCC_CONFIRMATION_STARTED:
                result = ECLTransactionProgress.DCC_CONFIRMATION_STARTED;
                break;
            case DCC_CONFIRMATION_ACCEPTED:
                result = ECLTransactionProgress.DCC_CONFIRMATION_ACCEPTED;
                break;
            // DCC is the only confirmation group here with both an ACCEPTED and a REJECTED
            // mapping. Service fee and surcharge have only ACCEPTED and CHANGE_CARD outcomes.
            case DCC_CONFIRMATION_REJECTED:
                result = ECLTransactionProgress.DCC_CONFIRMATION_REJECTED;
                break;
            case ZIP_CODE_ENTRY_PROMPTED:
                result = ECLTransactionProgress.ZIP_CODE_ENTRY_PROMPTED;
                break;
            case ZIP_CODE_ENTERED:
                result = ECLTransactionProgress.ZIP_CODE_ENTERED;
                break;
            // Reached by any non-null status with no case above. Adding a constant to
            // IngenicoRbaWrapperStatus compiles without touching this switch, so a new status
            // lands here and returns null rather than failing the build. Add a case when the new
            // status should reach the progress side.
            default:
                // The message string, including the status name, is built before the debug call.
                // That happens on every unmapped status, whether or not debug output ends up being
                // written.
                commerceLogger.debug("unhandled progress: " + status.toString());
                // Null means no progress value exists for this status. It is deliberately
                // different from ECLTransactionProgress.UNDEFINED, which is produced only by the
                // UNDEFINED status.
                result = null;
                break;
        }

        // The single exit point returns whatever the switch assigned: a mapped constant for every
        // listed status, and null for every other non-null status.
        return result;
    }
}
