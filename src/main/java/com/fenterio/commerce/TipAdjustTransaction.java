/*
 * Builds an immutable tip-adjust request of type TIP_ADJUST from an original transaction id, a tip
 * amount and an issuer-verify flag, and Jackson can create it through the JSON creator. The
 * constructor rejects a missing id or tip with ECLCommerceException, and the request's currency is
 * the tip's currency.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A TipAdjustTransaction implements the action of adjusting the tip amount for an existing transaction.
 *
 */
public class TipAdjustTransaction extends Transaction implements ECLTipAdjustTransactionInterface {

    private final ECLMoney tipAmount;
    private final boolean issuerVerify;

    @JsonCreator
    public TipAdjustTransaction(@JsonProperty("originalTransactionIdentifier") final String originalTransactionIdentifier,
                                @JsonProperty("tipAmount") final ECLMoney tipAmount,
                                @JsonProperty("verify") final boolean verify)
            throws ECLCommerceException {
        // The checks run in order, so when both the id and the tip are missing, the
        // invalid-transaction-id error is the one thrown.
        super(ECLTransactionType.TIP_ADJUST);

        if (originalTransactionIdentifier == null || originalTransactionIdentifier.isEmpty()) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidTransactionId);
        }
        // Stored in the field inherited from Transaction, whose public setter can still replace it
        // later.
        this.originalTransactionIdentifier = originalTransactionIdentifier;

        if (tipAmount == null) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTipAmountNotSet);
        }
        this.tipAmount = tipAmount;

        // Read from the JSON property "verify" but exposed through isIssuerVerify.
        this.issuerVerify = verify;
    }

    @Override
    public ECLMoney getTipAmount() {
        return this.tipAmount;
    }

    @Override
    public boolean isIssuerVerify() {
        return this.issuerVerify;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        if (this.tipAmount != null) {
            return this.tipAmount.getCurrencyCode();
        }

        return null;
    }

    /**
     * A tip adjust asks for no discount, gratuity or tax input, and needs no partial-approval
     * choice.
     */
    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }
}
