package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.List;

/**
 * Card tender whose card data is read by the SDK, so no card data is required from the caller.
 */
class SDKProvidedReadCardTender
		extends CardTender {

	SDKProvidedReadCardTender(ECLDimension dimension) {
		super(dimension);
	}

	@Override
	public ECLValidationErrors validate(ECLTransactionType transactionType) {
		return super.validate(transactionType);
	}	

	/**
	 * The value is discarded, which matches getCardPresent always returning null.
	 */
	@Override
	public void setCardPresent(ECLTriState cardPresent) {
	}

	@Override
	public ECLTriState getCardPresent() {
		return null;
	}

	@Override
	public boolean getRequireAvsForManualKeyTransaction() {
		return false;
	}

	// CardTender
	@Override
	public boolean isCardDataRequired() {
		// The SDK reads the card itself, so the caller supplies no card data.
		return false;
	}

	// Card chip support
	public List<String> getChipApplications() {
		// Returns null, not an empty list, so callers must check for null.
		return null;
	}

	public ECLEmvApplication getSelectedApplication() {
		return null;
	}

	public boolean isApplicationSelectionRequired() {
		return false;
	}

	public void cancelApplicationSelection() {
	}
}
