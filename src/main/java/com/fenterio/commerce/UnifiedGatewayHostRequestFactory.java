/*
 * Chooses which unified gateway request object to build for each kind of transaction, using two
 * sensitive-data holders set at construction or through setSensitiveData. The sale, void, linked
 * refund, eligibility, EMV outcome and signed outcome builders check their inputs and then return
 * a concrete request. The remaining builders return null, and so does any builder whose checks
 * fail. The primary holder goes only to sale requests, while the secondary holder goes to most of
 * the others.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.EnumSet;

/**
 * This class instantiates Host Request objects.
 */
class UnifiedGatewayHostRequestFactory extends HostTransactionRequestBuilder<HostTransactionRequest> {
    /**
     * Passed only to the two sale request types, together with the secondary holder.
     */
    private ECCSensitiveDataInterface primarySensitiveData;
    /**
     * Passed to the card lookup, reverse, void and linked refund requests as well as the sales.
     */
    private ECCSensitiveDataInterface secondarySensitiveData;

    UnifiedGatewayHostRequestFactory(ECCSensitiveDataInterface primarySensitiveData,
                        ECCSensitiveDataInterface secondarySensitiveData) {
        this.primarySensitiveData = primarySensitiveData;
        this.secondarySensitiveData = secondarySensitiveData;
    }

    @Override
    HostTransactionRequest buildBalanceInquiryRequest(BalanceInquiryTransaction balanceInquiryTransaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
        // Balance inquiry, cash advance, card lookup, EMV fallback, pre-auth, pre-auth increment
        // and completion, both OCT builders, standalone refund and tip adjust all return null
        // unconditionally in this factory.
        return null;
    }

    @Override
    HostTransactionRequest buildCashAdvanceRequest(CashAdvanceTransaction cashAdvanceTransaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
        return null;
    }

    @Override
    HostTransactionRequest buildCardLookupRequest(CurrencyTransaction currencyTransaction, ECLCardLookupData cardLookupData) {
        return null;
    }

    @Override
    HostTransactionRequest buildEligibilityRequest(Transaction transaction, Tender tender, EnumSet<ECLCardEligibilityLookupType> eligibilitySettings, ECLCardEligibilityLookupData cardEligibilityLookupData) {
        // A currency transaction becomes a card lookup that carries its tender and eligibility
        // lookup data.
        if (transaction instanceof CurrencyTransaction) {
            return new CardLookupTransaction(
                            secondarySensitiveData,
                            (CurrencyTransaction) transaction,
                            tender,
                            cardEligibilityLookupData);
        } else if (transaction instanceof LinkedRefundTransaction) {
            // A linked refund gets an extra-charge lookup built from the refund alone. Any other
            // transaction type falls through to null.
            return new UnifiedGatewayExtraChargeLookupForLinkedRefundRequest(
                            (LinkedRefundTransaction) transaction);
        }

        return null;
    }

    @Override
    HostTransactionRequest buildEmvOutcomeRequest(DataDigest dataDigest, ECLEmvCardTransactionOutcome emvCardDataOutcome) {
        // A null outcome gives null; otherwise the outcome is wrapped in an EMV reverse request
        // with the secondary holder.
        if (emvCardDataOutcome == null) {
            return null;
        }
        return new UnifiedGatewayEmvReverseTransactionRequest(secondarySensitiveData, emvCardDataOutcome);
    }

    @Override
    HostTransactionRequest buildEmvSignedOutcomeRequest(DataDigest dataDigest, ECLSignatureData signatureData, ECLEmvCardTransactionOutcome outcome) {
        // The outcome is marked finished before it is wrapped, but a null outcome is still passed
        // on to the update request along with the signature.
        if (outcome != null) {
            outcome.updateFinished();
        }

        return new UnifiedGatewayUpdateTransactionRequest(outcome, signatureData);
    }

    @Override
    HostTransactionRequest buildEmvOutcomeFallbackRequest(DataDigest dataDigest, ECLEmvCardTransactionOutcome emvCardDataOutcome) {
        return null;
    }

    @Override
    HostTransactionRequest buildPreAuthIncrementRequest(CurrencyTransaction currencyTransaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
        return null;
    }

    @Override
    HostTransactionRequest buildPreAuthCompletionRequest(PreAuthCompletionTransaction preAuthCompletionTransaction, Tender tender) {
        return null;
    }

    @Override
    HostTransactionRequest buildLinkedRefundRequest(LinkedRefundTransaction linkedRefundTransaction, Tender tender) {
        // The guards run in this order, and each returns null before any request is built: null
        // inputs, then a type other than LINKED_REFUND, then a blank original transaction
        // identifier.
        if (linkedRefundTransaction == null || tender == null) {
            return null;
        }

        if (linkedRefundTransaction.getType() != ECLTransactionType.LINKED_REFUND) {
            return null;
        }

        if (ECLStringUtil.isNullOrEmpty(linkedRefundTransaction.getOriginalTransactionIdentifier(), true)) {
            return null;
        }

        // When an extra-charge lookup outcome exists, the plain linked refund request is used even
        // for an EMV card tender, so this check must stay ahead of the EMV branch.
        if (linkedRefundTransaction.getExtraChargeLookupOutcome() != null) {
            return new UnifiedGatewayLinkedRefundTransactionRequest(
                            secondarySensitiveData,
                            linkedRefundTransaction,
                            tender);
        }

        // Only a CardTender that holds EMV card data gets the EMV linked refund; every other
        // tender falls through to the plain request.
        if (tender instanceof CardTender && (((CardTender) tender).getEmvCardData() != null)) {
            return new UnifiedGatewayEmvLinkedRefundTransactionRequest(
                            secondarySensitiveData, linkedRefundTransaction, tender);
        }

        return new UnifiedGatewayLinkedRefundTransactionRequest(
                        secondarySensitiveData, linkedRefundTransaction, tender);
    }

    @Override
    HostTransactionRequest buildOctFundingRequest(OctFundingTransaction transaction, Tender tender) {
        return null;
    }

    @Override
    HostTransactionRequest buildOctMoneyTransferRequest(OctMoneyTransferTransaction ect, Tender tender, ECLCardReaderAttributes cardReaderAttributes) {
        return null;
    }

    @Override
    HostTransactionRequest buildPreAuthRequest(CurrencyTransaction currencyTransaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
        return null;
    }

    @Override
    HostTransactionRequest buildSaleRequest(CurrencyTransaction currencyTransaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) {
        // A sale needs both inputs and the SALE type; anything else gives null.
        if (currencyTransaction == null || tender == null) {
            return null;
        }

        if (currencyTransaction.getType() != ECLTransactionType.SALE) {
            return null;
        }

        // Mag stripe data alone decides the request class. Every other tender, whether or not it
        // carries EMV data, goes to the EMV sale request.
        if (tender.hasMagStripeData()) {
            return new UnifiedGatewayMagStripeSaleTransactionRequest(
                            primarySensitiveData,
                            secondarySensitiveData,
                            currencyTransaction,
                            tender,
                            cardReaderAttributes);
        }
        return new UnifiedGatewayEmvSaleTransactionRequest(
                        primarySensitiveData,
                        secondarySensitiveData,
                        currencyTransaction,
                        tender,
                        cardReaderAttributes);
    }

    @Override
    HostTransactionRequest buildSignedOutcomeRequest(DataDigest dataDigest, ECLSignatureData signature, ECLTransactionOutcome transactionOutcome) {
        // Unlike the EMV variant above, the outcome is not marked finished here and may be passed
        // as null.
        return new UnifiedGatewayUpdateTransactionRequest(transactionOutcome, signature);
    }

    @Override
    HostTransactionRequest buildStandaloneRefundRequest(StandaloneRefundTransaction ect, Tender tender, ECLCardReaderAttributes cardReaderAttributes) {
        return null;
    }

    @Override
    HostTransactionRequest buildTipAdjustRequest(TipAdjustTransaction tipAdjustTransaction) {
        return null;
    }

    @Override
    HostTransactionRequest buildVoidRequest(VoidTransaction voidTransaction, Tender tender) {
        // A void needs the VOID type and a non-blank original identifier; otherwise the result is
        // null.
        if (voidTransaction == null) {
            return null;
        }

        if (voidTransaction.getType() != ECLTransactionType.VOID) {
            return null;
        }

        if (ECLStringUtil.isNullOrEmpty(voidTransaction.getOriginalTransactionIdentifier(), true)) {
            return null;
        }

        // A reversal builds a reverse request from the original identifier alone, so the void
        // request below is reached only after isReversal returned false.
        if (voidTransaction.isReversal()) {
            return new UnifiedGatewayEmvReverseTransactionRequest(voidTransaction.
                    getOriginalTransactionIdentifier(), secondarySensitiveData);
        }

        return new UnifiedGatewayVoidTransactionRequest(
                        secondarySensitiveData,
                        voidTransaction,
                        voidTransaction.isReversal());
    }

    /**
     * This is empty, so it adds nothing to a request after the request is built.
     */
    @Override
    void applyTransactionData(HostTransactionRequest hostTransactionRequest, Transaction transaction, Tender tender) {
    }

    /**
     * Replaces both holders, and requests built after this call use the new ones.
     */
    protected void setSensitiveData(ECCSensitiveDataInterface primarySensitiveData,
                                    ECCSensitiveDataInterface secondarySensitiveData){
        this.primarySensitiveData = primarySensitiveData;
        this.secondarySensitiveData = secondarySensitiveData;
    }
}
