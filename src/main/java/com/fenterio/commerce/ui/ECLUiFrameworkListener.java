/*
 * Callback interface through which a transaction reports UI events to the host: a card-read prompt
 * with a listener for its outcome, PIN entry progress as the number of digits entered, card read
 * status and contactless LED changes.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.cardreader.CardReadStatus;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
public interface ECLUiFrameworkListener {

	/**
	 * Outcomes a contactless EMV read can report; the deprecated result-update callback below is
	 * the only method here that takes this enum.
	 */
	enum EmvContactlessReadResult {
		FAILED,
		SUCCESS,
		SWITCH_INTERFACE_CHIP_SWIPE,
		SWITCH_INTERFACE_CHIP,
		CONSUMER_INTERACTION,
		ABORT,
		TWO_CARDS,
		RE_TAP_SAME,
		CONTACTLESS_NOT_SUPPORTED
	}

	void transactionCardReadPrompted(ECLCardReadPromptPayload payload, ECLLanguageInformation languageInformation, ECLGeneralOperationListener listener);
	void transactionPinEntryPrompted(ECLLanguageInformation languageInformation);
	void transactionPinEntryPromptUpdate(ECLLanguageInformation languageInformation, int lengthOfPinEntered);

	void transactionCardReadStatus(CardReadStatus cardReadStatus);

	/**
	 * lightBehaviour arrives as a raw int alongside the on/off flag.
	 */
	void transactionEmvContactlessReadLedUpdate(ECLLanguageInformation languageInformation, int lightBehaviour, boolean lightsOn);

	@Deprecated
	void transactionEmvContactlessReadResultUpdate(ECLLanguageInformation languageInformation, EmvContactlessReadResult readResult);
}
