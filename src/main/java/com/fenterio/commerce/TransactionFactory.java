/*
 * Builds tender and transaction objects, but only for the tender and transaction types the factory
 * was constructed with, and stamps the transactions with account details read from an optional
 * configuration provider. Disabled types are signalled three ways: the cash and card tenders and
 * several transaction kinds return null, others throw UnsupportedOperationException or
 * ECLCommerceException, and some creators throw regardless of the enabled sets. The provider is
 * attached after construction and queried again on every create call, so changed account or
 * session data applies to the next object built. Until it is set, its getters yield null and
 * transactions get no terminal name or credentials hash.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.EnumSet;

/**
 * Responsible for constructing tenders and transactions while filling out the account information and digests
 * needed to run the transactions.
 */
class TransactionFactory {
    /**
     * Fixed signature area given to every card tender built here, 150 by 25, wrapped in an
     * ECLDimension.
     */
    private final static int WIDTH = 150;
    private final static int HEIGHT = 25;

    /**
     * Acts as the whitelist for the create methods; the set is stored by reference, so later
     * changes the caller makes to it are seen by the factory.
     */
    private final EnumSet<ECLTenderType> tenderTypes;
    private final EnumSet<ECLTransactionType> transactionTypes;
    /**
     * May stay null; the three private getters check it and return null instead of throwing.
     */
    private ConfigurationProvider provider;

    TransactionFactory(EnumSet<ECLTenderType> tenderTypes, EnumSet<ECLTransactionType> transactionTypes) {
        this.tenderTypes = tenderTypes;
        this.transactionTypes = transactionTypes;
    }

    void setProvider(ConfigurationProvider provider) {
        this.provider = provider;
    }

    EnumSet<ECLTenderType> getTenderTypes() {
        return tenderTypes;
    }

    EnumSet<ECLTransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    /**
     * Null-safe accessors: each delegates to the provider when one is set and otherwise returns
     * null, which callers below must tolerate.
     */
    private ECLAccountInformation getAccountInformation() {
        if (this.provider != null) {
            return this.provider.getAccountInformation();
        }
        return null;
    }

    private DataDigest getSessionInfo() {
        if (this.provider != null) {
            return this.provider.getSessionInfo();
        }
        return null;
    }

    private ECLTerminalConfiguration getTerminalConfiguration() {
        if (this.provider != null) {
            return this.provider.getTerminalConfiguration();
        }
        return null;
    }

    /**
     * Copies the account name onto the transaction as its terminal name and the session digest as
     * credentials. setCredentials is called even when the digest is null, while the name and hash
     * are only set when their source exists.
     */
    private void applyAccountDetails(Transaction transaction) {
        ECLAccountInformation accountInfo = getAccountInformation();
        DataDigest accountDigest = getSessionInfo();

        if (accountInfo != null) {
            transaction.setTerminalName(accountInfo.getName());
        }

        transaction.setCredentials(accountDigest);

        if (accountDigest != null) {
            // The hash comes from the same digest instance just passed as credentials, so the two
            // match within one call.
            transaction.setAccountCredentialsHash(accountDigest.defaultDigest());
        }
    }

    ECLCashTenderInterface createCashTender() {
        if (tenderTypes.contains(ECLTenderType.CASH)) {
            return new CashTender();
        }
        return null;
    }

    /**
     * Builds a card tender with the fixed signature area, allows the signature to be cancelled,
     * and copies the terminal's signature option only when a configuration is available; without
     * one CardTender's own default stays.
     */
    ECLCardTenderInterface createCardTender() {
        if (tenderTypes.contains(ECLTenderType.CARD)) {
            CardTender ct = newCardTender(new ECLDimension(WIDTH, HEIGHT));
            ct.setCanCancelSignature(true);

            // read signature option
            ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
            if (terminalConfig != null) {
                ct.setSignatureOption(terminalConfig.getSignatureOption());
            }

            return ct;
        }
        return null;
    }

    /**
     * Package-visible construction hook, so a subclass can supply a different CardTender;
     * createCardTender applies its settings to whatever this returns.
     */
    CardTender newCardTender(ECLDimension signatureExtent) {
        return new CardTender(signatureExtent);
    }

    ECLCurrencyTransactionInterface createSaleTransaction(ECLMoney amount) {
        if (transactionTypes.contains(ECLTransactionType.SALE)) {
            // The terminal configuration is passed straight in and may be null when no provider is
            // set.
            CurrencyTransaction ct = new CurrencyTransaction(amount,
                    ECLTransactionType.SALE,
                    getTerminalConfiguration());
            applyAccountDetails(ct);
            return ct;
        }
        return null;
    }

    // sale transaction (level 3)
    ECLCurrencyTransactionInterface createSaleLevel3Transaction(ECLMoney amount, ECLTransactionLevel3Info info) throws UnsupportedOperationException {
        // Level 3 sales are never built here, whatever types are enabled.
        throw new UnsupportedOperationException();
    }

    ECLLinkedRefundTransactionInterface createLinkedRefundTransaction(ECLMoney amount, String transactionIdentifier) {
        if (transactionTypes.contains(ECLTransactionType.LINKED_REFUND)) {
            LinkedRefundTransaction linkedRefund = new LinkedRefundTransaction(amount);
            // Links the refund to the transaction it refers to; the identifier is passed on
            // without any check.
            linkedRefund.setOriginalTransactionIdentifier(transactionIdentifier);
            applyAccountDetails(linkedRefund);
            return linkedRefund;
        }
        return null;
    }

    // transaction settle
    ECLSettleTransactionInterface createSettleTransaction() throws UnsupportedOperationException {
        // Settlement is always rejected, whatever types are enabled.
        throw new UnsupportedOperationException();
    }

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransaction(ECLMoney amount) {
        if (transactionTypes.contains(ECLTransactionType.STANDALONE_REFUND)) {
            // Unlike the linked refund, no original transaction identifier is recorded.
            StandaloneRefundTransaction standaloneRefund = new StandaloneRefundTransaction(amount);
            applyAccountDetails(standaloneRefund);
            return standaloneRefund;
        }
        return null;
    }

    ECLVoidTransactionInterface createVoidTransaction(ECLMoney amount, String transactionIdentifier) {
        if (transactionTypes.contains(ECLTransactionType.VOID)) {
            VoidTransaction v = new VoidTransaction(amount);
            // Records which earlier transaction this void targets.
            v.setOriginalTransactionIdentifier(transactionIdentifier);
            applyAccountDetails(v);
            return v;
        }
        return null;
    }

    ECLCurrencyTransactionInterface createPreAuthTransaction(ECLMoney amount) {
        if (transactionTypes.contains(ECLTransactionType.PRE_AUTH)) {
            // Same class as the sale, differing only in the type argument.
            CurrencyTransaction ct = new CurrencyTransaction(amount,
                    ECLTransactionType.PRE_AUTH,
                    getTerminalConfiguration());
            applyAccountDetails(ct);
            return ct;
        }
        return null;
    }

    // pre auth transaction (level 3)
    ECLCurrencyTransactionInterface createPreAuthLevel3Transaction(ECLMoney amount, ECLTransactionLevel3Info info) throws UnsupportedOperationException {
        // Level 3 pre-auth is always rejected, like the level 3 sale.
        throw new UnsupportedOperationException();
    }

    // pre auth increment transaction
    ECLCurrencyTransactionInterface createPreAuthIncrementTransaction(ECLMoney amount, String transactionIdentifier) throws UnsupportedOperationException {
        // Unlike the plain pre-auth, a disabled increment type throws instead of returning null.
        if (!transactionTypes.contains(ECLTransactionType.PRE_AUTH_INCREMENT)) {
            throw new UnsupportedOperationException();
        } else {
            CurrencyTransaction ct = new CurrencyTransaction(amount, ECLTransactionType.PRE_AUTH_INCREMENT, getTerminalConfiguration());
            ct.setOriginalTransactionIdentifier(transactionIdentifier);
            applyAccountDetails(ct);
            return ct;
        }
    }

    ECLPreAuthTransactionInterface createPreAuthCompleteTransaction(ECLMoney amount, String transactionIdentifier) {
        if (transactionTypes.contains(ECLTransactionType.PRE_AUTH_COMPLETE)) {
            // Completion and delete share PreAuthCompletionTransaction and differ only in the type
            // argument passed here.
            PreAuthCompletionTransaction preAuthCompletion = new PreAuthCompletionTransaction(amount, ECLTransactionType.PRE_AUTH_COMPLETE);
            preAuthCompletion.setOriginalTransactionIdentifier(transactionIdentifier);
            applyAccountDetails(preAuthCompletion);
            return preAuthCompletion;
        }
        return null;
    }

    // pre auth delete transaction
    ECLPreAuthTransactionInterface createPreAuthDeleteTransaction(ECLMoney amount, String transactionIdentifier) {
        if (transactionTypes.contains(ECLTransactionType.PRE_AUTH_DELETE)) {
            PreAuthCompletionTransaction preAuthDelete = new PreAuthCompletionTransaction(amount, ECLTransactionType.PRE_AUTH_DELETE);
            preAuthDelete.setOriginalTransactionIdentifier(transactionIdentifier);
            applyAccountDetails(preAuthDelete);
            return preAuthDelete;
        }
        return null;
    }

    // oct funding transaction
    ECLOctFundingTransactionInterface createOctFundingTransaction() throws ECLCommerceException {
        // OCT funding and money transfer are always rejected, each with its own error code,
        // whatever types are enabled.
        throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionOctFundingNotSupported);
    }

    // oct money transfer transaction
    ECLOctMoneyTransferTransactionInterface createOctMoneyTransferTransaction(ECLMoney amount, String fundingTransactionIdentifier) throws ECLCommerceException {
        throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionMoneyTransferOctNotSupported);
    }

    // reset lodging data
    ECLResetLodgingDataTransactionInterface createResetLodgingDataTransaction(String transactionIdentifier, ECLLodgingData lodgingData) throws ECLCommerceException {
        if (!transactionTypes.contains(ECLTransactionType.RESET_LODGING_DATA)) {
            // A disabled type reports ECLTransactionTypeNotSupported rather than returning null.
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
        } else {
            ResetLodgingDataTransaction resetLodgingData = new ResetLodgingDataTransaction(ECLTransactionType.RESET_LODGING_DATA);
            resetLodgingData.setOriginalTransactionIdentifier(transactionIdentifier);
            resetLodgingData.setLodgingData(lodgingData);
            applyAccountDetails(resetLodgingData);
            return resetLodgingData;
        }
    }

    // tip adjust transaction
    ECLTipAdjustTransactionInterface createTipAdjustTransaction(String transactionIdentifier, ECLMoney tipAmount, boolean lastTransaction) throws ECLCommerceException {
        if (!transactionTypes.contains(ECLTransactionType.TIP_ADJUST)) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLOperationNotSupported);
        } else {
            ECLAccountInformation info = getAccountInformation();
            // Gratuity must be exactly YES; NO, any other tri-state value or a missing provider
            // all give the account-level error. This runs after the type check, so a disabled
            // TIP_ADJUST reports ECLOperationNotSupported first.
            if (info == null || info.isGratuityEnabled() != ECLTriState.YES) {
                throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTipNotAllowedForAccount);
            } else {
                TipAdjustTransaction tipAdjust = new TipAdjustTransaction(transactionIdentifier, tipAmount, lastTransaction);
                applyAccountDetails(tipAdjust);
                return tipAdjust;
            }
        }
    }

    // balance inquiry
    ECLBalanceInquiryTransactionInterface createBalanceInquiryTransaction() throws UnsupportedOperationException {
        if (!transactionTypes.contains(ECLTransactionType.BALANCE_INQUIRY)) {
            // Disabled balance inquiry throws UnsupportedOperationException, not
            // ECLCommerceException.
            throw new UnsupportedOperationException();
        } else {
            BalanceInquiryTransaction balanceInquiry = new BalanceInquiryTransaction();
            applyAccountDetails(balanceInquiry);
            return balanceInquiry;
        }
    }

    //cash advance
    ECLCurrencyTransactionInterface createCashAdvanceTransaction(ECLMoney amount) throws ECLCommerceException {
        transactionTypes.contains(ECLTransactionType.CASH_ADVANCE);
        // Cash advance is always rejected, whether or not CASH_ADVANCE is enabled.
        throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionCashAdvanceNotSupported);
    }

    // manual settlement
    ECLManualSettlementTransactionInterface createManualSettlementTransaction() throws ECLCommerceException {
        if (!transactionTypes.contains(ECLTransactionType.MANUAL_SETTLEMENT)) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
        } else {
            // Returned without applyAccountDetails, so this transaction gets no terminal name or
            // credentials from the factory.
            return new ECLManualSettlementTransaction();
        }
    }

    // get token
    ECLGetTokenTransactionInterface createGetTokenTransaction() throws ECLCommerceException {
        if (!transactionTypes.contains(ECLTransactionType.GET_TOKEN)) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
        } else {
            // Built with no amount or original identifier; only the account details are applied.
            GetTokenTransaction getToken = new GetTokenTransaction();
            applyAccountDetails(getToken);
            return getToken;
        }
    }

    // signature capture transaction
    ECLSignatureCaptureTransactionInterface createSignatureCaptureTransaction() throws ECLCommerceException {
        if (!transactionTypes.contains(ECLTransactionType.SIGNATURE_CAPTURE)) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
        } else {
            // Like get-token, a disabled type throws ECLTransactionTypeNotSupported and an enabled
            // one gets account details.
            SignatureCaptureTransaction signatureCapture = new SignatureCaptureTransaction();
            applyAccountDetails(signatureCapture);
            return signatureCapture;
        }
    }

    /**
     * Supplies the live configuration; the factory keeps no copies, so each create call reads
     * these three methods again.
     */
    interface ConfigurationProvider {
        ECLTerminalConfiguration getTerminalConfiguration();
        ECLAccountInformation getAccountInformation();
        DataDigest getSessionInfo();
    }

}
