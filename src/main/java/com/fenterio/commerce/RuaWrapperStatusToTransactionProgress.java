/*
 * Translates each status reported by the card reader wrapper into the SDK's own transaction
 * progress value. The conversion is one stateless static switch. Most statuses map to the progress
 * constant of the same name, but some are renamed, and two different statuses collapse onto one
 * value. Statuses with no case are logged at debug level and become null. Callers therefore get
 * either a progress value or null, never an exception, for any non-null status.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaWrapperStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts from the RUA wrapper's view of current activity to what the SDK believes the progress is.
 */
public class RuaWrapperStatusToTransactionProgress {
	/**
	 * The plain SLF4J logger exists only to back the CommerceLogger below.
	 */
	private static final Logger slf4jlogger = LoggerFactory.getLogger(RuaWrapperStatusToTransactionProgress.class);
	/**
	 * The wrapping logger is what the default branch uses to record statuses that have no mapping.
	 */
	private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, RuaWrapperStatusToTransactionProgress.class.getName());

	/**
	 * Pure lookup with no state, so it is safe to call from any callback. The result is null when
	 * the status has no case below, so callers must check for null before forwarding progress.
	 */
	public static ECLTransactionProgress convert(RuaWrapperStatus status) {
		// A switch on a null enum throws NullPointerException before any case is tested, so status
		// must not be null.
		switch (status) {
		// Cases from here on return the progress constant with the identical name unless a comment
		// notes a different mapping.
		case UNDEFINED:
			return ECLTransactionProgress.UNDEFINED;
		case ONLINE_AUTHORISATION:
			return ECLTransactionProgress.ONLINE_AUTHORISATION;
		case CARD_ENTRY_PROMPTED:
			return ECLTransactionProgress.CARD_ENTRY_PROMPTED;
		case BAD_CARD_ENTRY_PROMPTED:
			return ECLTransactionProgress.BAD_CARD_ENTRY_PROMPTED;
		case CARD_READ_ERROR:
			return ECLTransactionProgress.CARD_READ_ERROR;
		case CARD_INSERT_ERROR:
			return ECLTransactionProgress.CARD_INSERT_ERROR;
		case CARD_REMOVE_PROMPTED:
			return ECLTransactionProgress.CARD_REMOVE_PROMPTED;
		// A generic card removal is reported as a smart card removal, because the progress type
		// has no separate plain card-removed value.
		case CARD_REMOVED:
			return ECLTransactionProgress.SMARTCARD_REMOVED;
		case SMARTCARD_INSERTED:
			return ECLTransactionProgress.SMARTCARD_INSERTED;
		case SMARTCARD_PROCESSING:
			return ECLTransactionProgress.SMARTCARD_PROCESSING;
		case SMARTCARD_PROCESSING_ONLINE:
			return ECLTransactionProgress.SMARTCARD_PROCESSING_ONLINE;
		case SMARTCARD_REVERSING:
			return ECLTransactionProgress.SMARTCARD_REVERSING;
		case CARD_ENTRY_BYPASSED:
			return ECLTransactionProgress.CARD_ENTRY_BYPASSED;
		case CARD_ENTRY_TIMED_OUT:
			return ECLTransactionProgress.CARD_ENTRY_TIMED_OUT;
		case CARD_ENTRY_ABORTED:
			return ECLTransactionProgress.CARD_ENTRY_ABORTED;
		case CARD_SWIPE_PROMPTED:
			return ECLTransactionProgress.CARD_SWIPE_PROMPTED;
		case CARD_SWIPED:
			return ECLTransactionProgress.CARD_SWIPED;
		case CARD_TAPPED:
			return ECLTransactionProgress.CARD_TAPPED;
		case SMARTCARD_TAPPED:
			return ECLTransactionProgress.SMARTCARD_TAPPED;
		case CARD_SWIPE_SMARTCARD_REJECTED:
			return ECLTransactionProgress.CARD_SWIPE_SMARTCARD_REJECTED;
		// A swipe error that asks for a retry becomes a combined progress value: swipe error plus
		// a new card entry prompt.
		case CARD_SWIPE_ERROR_RETRY:
			return ECLTransactionProgress.SWIPE_CARD_ERROR_AND_CARD_ENTRY_PROMPTED;
		// A fallback prompt is reported specifically as a swipe fallback.
		case CARD_FALLBACK_PROMPT:
			return ECLTransactionProgress.CARD_SWIPE_FALLBACK_PROMPTED;
		case LANGUAGE_SELECTED_MANUALLY:
			return ECLTransactionProgress.LANGUAGE_SELECTED_MANUALLY;
		case LANGUAGE_SELECTED_AUTOMATICALLY:
			return ECLTransactionProgress.LANGUAGE_SELECTED_AUTOMATICALLY;
		case APPLICATION_SELECTION_STARTED:
			return ECLTransactionProgress.APPLICATION_SELECTION_STARTED;
		case APPLICATION_SELECTED_MANUALLY:
			return ECLTransactionProgress.APPLICATION_SELECTED_MANUALLY;
		case APPLICATION_SELECTED_AUTOMATICALLY:
			return ECLTransactionProgress.APPLICATION_SELECTED_AUTOMATICALLY;
		case APPLICATION_SELECTION_ACCEPTED:
			return ECLTransactionProgress.APPLICATION_SELECTION_ACCEPTED;
		case APPLICATION_SELECTION_REJECTED:
			return ECLTransactionProgress.APPLICATION_SELECTION_REJECTED;
		case APPLICATION_SELECTION_COMPLETED:
			return ECLTransactionProgress.APPLICATION_SELECTION_COMPLETED;
		case PIN_ENTRY_STARTED:
			return ECLTransactionProgress.PIN_ENTRY_STARTED;
		case PIN_ENTRY_OFFLINE_ACCEPTED:
			return ECLTransactionProgress.PIN_ENTRY_OFFLINE_ACCEPTED;
		case PIN_ENTRY_ONLINE_ACCEPTED:
			return ECLTransactionProgress.PIN_ENTRY_ONLINE_ACCEPTED;
		case PIN_ENTRY_COMPLETED:
			return ECLTransactionProgress.PIN_ENTRY_COMPLETED;
		case PIN_ENTRY_ABORTED:
			return ECLTransactionProgress.PIN_ENTRY_ABORTED;
		case PIN_ENTRY_BYPASSED:
			return ECLTransactionProgress.PIN_ENTRY_BYPASSED;
		case PIN_ENTRY_TIMED_OUT:
			return ECLTransactionProgress.PIN_ENTRY_TIMED_OUT;
		case PIN_ENTRY_INCORRECT:
			return ECLTransactionProgress.PIN_ENTRY_INCORRECT;
		case LAST_PIN_ENTRY:
			return ECLTransactionProgress.LAST_PIN_ENTRY;
		case AMOUNT_CONFIRMATION_STARTED:
			return ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED;
		case AMOUNT_CONFIRMATION_COMPLETED:
			return ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED;
		case AMOUNT_CONFIRMATION_ABORTED:
			return ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED;
		case AMOUNT_CONFIRMATION_BYPASSED:
			return ECLTransactionProgress.AMOUNT_CONFIRMATION_BYPASSED;
		case AMOUNT_CONFIRMATION_TIMED_OUT:
			return ECLTransactionProgress.AMOUNT_CONFIRMATION_TIMED_OUT;
		case SIGNATURE_VERIFICATION_STARTED:
			return ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED;
		case SIGNATURE_VERIFICATION_COMPLETED:
			return ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED;
		case VOICE_REFERRAL_STARTED:
			return ECLTransactionProgress.VOICE_REFERRAL_STARTED;
		case VOICE_REFERRAL_COMPLETED:
			return ECLTransactionProgress.VOICE_REFERRAL_COMPLETED;
		case SIGNATURE_PROCESSING_STARTED:
			return ECLTransactionProgress.SIGNATURE_PROCESSING_STARTED;
		case VOICE_REFERRAL_PROCESSING_STARTED:
			return ECLTransactionProgress.VOICE_REFERRAL_PROCESSING_STARTED;
		// Key update statuses gain a DEVICE_ prefix in the progress type.
		case KEYS_UPDATE_STARTED:
			return ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED;
		case KEYS_UPDATE_COMPLETED:
			return ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED;
		case KEYS_UPDATE_ABORTED:
			return ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED;
		case PIN_PAD_WAITING_STARTED:
			return ECLTransactionProgress.PIN_PAD_WAITING_STARTED;
		case PIN_PAD_WAITING:
			return ECLTransactionProgress.PIN_PAD_WAITING;
		case PIN_PAD_WAITING_COMPLETED:
			return ECLTransactionProgress.PIN_PAD_WAITING_COMPLETED;
		case PIN_PAD_INITIALIZING:
			return ECLTransactionProgress.PIN_PAD_INITIALIZING;
		case ATM_CARD_REJECTED:
			return ECLTransactionProgress.ATM_CARD_REJECTED;
		case PIN_PAD_RESETTING:
			return ECLTransactionProgress.PIN_PAD_RESETTING;
		case PIN_PAD_REBOOTING:
			return ECLTransactionProgress.PIN_PAD_REBOOTING;
		case CARD_READER_TRANSACTION_STARTED:
			return ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
		case CARD_READER_TRANSACTION_COMPLETED:
			return ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED;
		case PAYMENT_TYPE_SELECTION_STARTED:
			return ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED;
		case PAYMENT_TYPE_SELECTION_COMPLETED:
			return ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED;
		case ACCOUNT_TYPE_SELECTION_STARTED:
			return ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_STARTED;
		case ACCOUNT_TYPE_SELECTION_COMPLETED:
			return ECLTransactionProgress.ACCOUNT_TYPE_SELECTION_COMPLETED;
		case GRATUITY_ENTRY_STARTED:
			return ECLTransactionProgress.GRATUITY_ENTRY_STARTED;
		case GRATUITY_ENTRY_COMPLETED:
			return ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED;
		case GRATUITY_CUSTOM_VALUE_ENTRY_STARTED:
			return ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED;
		case GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED:
			return ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED;
		case GRATUITY_VALUE_VERIFICATION_STARTED:
			return ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED;
		case GRATUITY_VALUE_VERIFICATION_COMPLETED:
			return ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_COMPLETED;
		case GRATUITY_CANCELLATION_CONFIRMATION_STARTED:
			return ECLTransactionProgress.GRATUITY_CANCELLATION_CONFIRMATION_STARTED;
		case GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED:
			return ECLTransactionProgress.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED;
		case REINSERT_PROMPTED:
			return ECLTransactionProgress.REINSERT_PROMPTED;
		// The reader's insert prompt maps to the shorter CARD_INSERT_PROMPTED.
		case CARD_READER_INSERT_PROMPTED:
			return ECLTransactionProgress.CARD_INSERT_PROMPTED;
		// This value is also returned for the contactless-reverted case below, so callers cannot
		// tell those two statuses apart from the progress alone.
		case CARD_INSERT_OR_SWIPE_PROMPTED:
			return ECLTransactionProgress.CARD_INSERT_OR_SWIPE_PROMPTED;
		case RESWIPE_PROMPTED:
			return ECLTransactionProgress.CARD_RESWIPE_PROMPTED;
		// A contactless read that falls back to contact is reported simply as an insert-or-swipe
		// prompt.
		case CARD_CONTACTLESS_REVERTED_TO_CONTACT_PROMPTED:
			return ECLTransactionProgress.CARD_INSERT_OR_SWIPE_PROMPTED;
		// The three generic update statuses map to progress values with different prefixes.
		// Started becomes FENTERIO_UPDATE_STARTED, while completed and aborted become
		// DEVICE_UPDATE_COMPLETED and DEVICE_UPDATE_ABORTED.
		case UPDATE_STARTED:
			return ECLTransactionProgress.FENTERIO_UPDATE_STARTED;
		case UPDATE_COMPLETED:
			return ECLTransactionProgress.DEVICE_UPDATE_COMPLETED;
		case UPDATE_ABORTED:
			return ECLTransactionProgress.DEVICE_UPDATE_ABORTED;
		case CHECK_CONTACTLESS_PHONE:
			return ECLTransactionProgress.CHECK_CONTACTLESS_PHONE;
		// Several contactless cards in the field are reported as MULTIPLE_CARDS_TAPPED.
		case CARD_CONTACTLESS_MULTIPLE_CARDS_DETECTED:
			return ECLTransactionProgress.MULTIPLE_CARDS_TAPPED;
		// Any status without a case lands here. Examples are values added to the wrapper enum
		// later, or ones deliberately left out. Only a debug log records the status, and null is
		// returned instead of a progress value.
		default:
			logger.debug("unhandled progress: " + status.toString());
			return null;
		}
	}
}
