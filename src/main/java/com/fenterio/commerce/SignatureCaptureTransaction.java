/*
 * A transaction of type SIGNATURE_CAPTURE that needs no discount, tax or gratuity and never asks
 * whether partial approval is allowed.
 */
package com.fenterio.commerce;

public class SignatureCaptureTransaction extends Transaction implements ECLSignatureCaptureTransactionInterface {

	SignatureCaptureTransaction() {
		super(ECLTransactionType.SIGNATURE_CAPTURE);
	}

	@Override
	public boolean isDiscountRequired() {
		return false;
	}

	@Override
	public boolean isTaxRequired() {
		return false;
	}

	@Override
	public boolean isGratuityRequired() {
		return false;
	}

	@Override
	public boolean requiresSpecifyingIsPartialApprovalAllowed() {
		return false;
	}
}
