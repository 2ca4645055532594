/*
 * Turns a transaction and tender into a host request by dispatching on the transaction type to a
 * per-type builder that subclasses supply. buildRequest casts the transaction to the concrete
 * class each type implies and calls the matching builder. It then passes any non-null result to
 * applyTransactionData together with the same transaction and tender. Builders for card lookup,
 * eligibility and outcome requests are declared here but are not reached from buildRequest.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * The type parameter shadows the class of the same name, so inside this class the bare name means
 * the parameter and the fully qualified name means the class.
 */
abstract class HostTransactionRequestBuilder<HostTransactionRequest extends com.fenterio.commerce.HostTransactionRequest> {
    HostTransactionRequestBuilder() {
    }

    HostTransactionRequest buildRequest(Transaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
        com.fenterio.commerce.HostTransactionRequest hostTransaction = null;
        // A null transaction or tender returns null without calling any builder, even for
        // TIP_ADJUST, whose builder ignores the tender.
        if (transaction != null && tender != null) {
            ECLTransactionType transactionType = transaction.getType();
            // A null type throws NullPointerException. A type with no case here leaves the request
            // null, so null is returned and applyTransactionData is skipped.
            switch(transactionType) {
            case VOID:
                // Each cast needs the runtime class that matches the type, e.g. a SALE that is not
                // a CurrencyTransaction throws ClassCastException.
                hostTransaction = this.buildVoidRequest((VoidTransaction)transaction, tender);
                break;
            case SALE:
                hostTransaction = this.buildSaleRequest((CurrencyTransaction)transaction, tender, cardReaderAttributes);
                break;
            case LINKED_REFUND:
                hostTransaction = this.buildLinkedRefundRequest((LinkedRefundTransaction)transaction, tender);
                break;
            case STANDALONE_REFUND:
                hostTransaction = this.buildStandaloneRefundRequest((StandaloneRefundTransaction)transaction, tender, cardReaderAttributes);
                break;
            case PRE_AUTH:
                hostTransaction = this.buildPreAuthRequest((CurrencyTransaction)transaction, tender, cardReaderAttributes);
                break;
            case PRE_AUTH_INCREMENT:
                hostTransaction = this.buildPreAuthIncrementRequest((CurrencyTransaction)transaction, tender);
                break;
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
                // Complete and delete share one builder, which receives the same transaction
                // object and can read its type to tell them apart.
                hostTransaction = this.buildPreAuthCompletionRequest((PreAuthCompletionTransaction)transaction, tender);
                break;
            case MONEY_TRANSFER_OCT:
                hostTransaction = this.buildOctMoneyTransferRequest((OctMoneyTransferTransaction)transaction, tender, cardReaderAttributes);
                break;
            case OCT_FUNDING:
                hostTransaction = this.buildOctFundingRequest((OctFundingTransaction)transaction, tender);
                break;
            case TIP_ADJUST:
                hostTransaction = this.buildTipAdjustRequest((TipAdjustTransaction)transaction);
                break;
            case BALANCE_INQUIRY:
                hostTransaction = this.buildBalanceInquiryRequest((BalanceInquiryTransaction)transaction, tender);
                break;
            case CASH_ADVANCE:
                hostTransaction = this.buildCashAdvanceRequest((CashAdvanceTransaction)transaction, tender, cardReaderAttributes);
            }

            if (hostTransaction != null) {
                // Applied only after a type builder has produced a request.
                this.applyTransactionData((HostTransactionRequest)hostTransaction, transaction, tender);
            }
        }

        // The cast to the type parameter is unchecked because of erasure, so a wrongly typed
        // request only fails later at the caller.
        return (HostTransactionRequest)hostTransaction;
    }

    /**
     * Sale, standalone refund, pre-auth, OCT money transfer and cash advance receive the card
     * reader attributes; the other type builders do not.
     */
    abstract HostTransactionRequest buildSaleRequest(CurrencyTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildVoidRequest(VoidTransaction transaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildLinkedRefundRequest(LinkedRefundTransaction transaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildStandaloneRefundRequest(StandaloneRefundTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildPreAuthRequest(CurrencyTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildPreAuthIncrementRequest(CurrencyTransaction transaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildPreAuthCompletionRequest(PreAuthCompletionTransaction transaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildOctMoneyTransferRequest(OctMoneyTransferTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildOctFundingRequest(OctFundingTransaction transaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildBalanceInquiryRequest(BalanceInquiryTransaction transaction, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildCashAdvanceRequest(CashAdvanceTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildTipAdjustRequest(TipAdjustTransaction transaction) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    /**
     * Not dispatched from buildRequest; it takes card lookup data instead of a tender.
     */
    abstract HostTransactionRequest buildCardLookupRequest(CurrencyTransaction transaction, ECLCardLookupData cardLookupData) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    abstract HostTransactionRequest buildEligibilityRequest(Transaction transaction, Tender tender, EnumSet<ECLCardEligibilityLookupType> lookupTypes, ECLCardEligibilityLookupData lookupData) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException;

    /**
     * The outcome builders get the DataDigest and declare no checked exceptions, unlike the
     * per-type builders.
     */
    abstract HostTransactionRequest buildEmvOutcomeRequest(DataDigest dataDigest, ECLEmvCardTransactionOutcome outcome);

    abstract HostTransactionRequest buildEmvOutcomeFallbackRequest(DataDigest dataDigest, ECLEmvCardTransactionOutcome outcome);

    abstract HostTransactionRequest buildEmvSignedOutcomeRequest(DataDigest dataDigest, ECLSignatureData signatureData, ECLEmvCardTransactionOutcome outcome);

    abstract HostTransactionRequest buildSignedOutcomeRequest(DataDigest dataDigest, ECLSignatureData signatureData, ECLTransactionOutcome outcome);

    /**
     * Receives the request just built along with the same transaction and tender.
     */
    abstract void applyTransactionData(HostTransactionRequest request, Transaction transaction, Tender tender);
}
