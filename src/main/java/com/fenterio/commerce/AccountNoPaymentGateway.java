/*
 * Provides an account with no payment gateway: it reports gateway type None, builds a
 * NoPaymentTransactionProcessor that advertises card tenders for sale, pre-auth and standalone
 * refund but whose processing hooks do no work, and stubs out account information, credentials,
 * validation and session keys. For the default account, the constructor registers the account in
 * AccountRegistry and wires each card reader provider to the terminal configuration and BmsManager
 * before it creates the processor. It then posts getTransactionTypes on the callback queue, so the
 * listener hears accountDidInitialize after construction finishes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountNoPaymentGateway extends Account<OfflineAwareTransactionProcessor> {
    private final static Logger slf4jLogger = LoggerFactory.getLogger(AccountNoPaymentGateway.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, AccountNoPaymentGateway.class.getName());
    /**
     * Instance copy of the shared class logger; this is the logger handed to the transaction
     * processor.
     */
    private CommerceLogger logger = commerceLogger;

    @Override
    protected ECLPaymentGatewayType getPaymentGatewayType() {
        return ECLPaymentGatewayType.None;
    }

    /**
     * Processor for this gateway-less account; it is an inner, non-static class so its constructor
     * can reach the enclosing account's callbackQueue.
     */
    private class NoPaymentTransactionProcessor extends OfflineAwareTransactionProcessor {
        NoPaymentTransactionProcessor(ECLDispatcher callbackQueue, TransactionValidator txnValidator,
                                      Devices<ECLCardReaderInterface> cardReaders,
                                      WeakReference<ECLAccountInterface> account,
                                      StoreAndForwardWrapper storeAndForward,
                                      CommerceLogger logger)
        {
            // Hands the base class the enclosing account's callback queue, a null validator, a
            // fresh NoOpStoreAndForward and the factory from buildSupportedTypes.
            super( AccountNoPaymentGateway.this.callbackQueue, null, cardReaders, account, new NoOpStoreAndForward(), buildSupportedTypes(), logger);
        }
        
        @Override
        public EnumSet<ECLTenderType> getSupportedTendersForTransaction( ECLTransactionType transactionType ) {
            // Card is the only tender, and only for STANDALONE_REFUND, SALE and PRE_AUTH, matching
            // buildSupportedTypes; any other type, LINKED_REFUND included, gets an empty set.
            switch( transactionType ) {
            case STANDALONE_REFUND:
            case SALE:
            case PRE_AUTH:
                return EnumSet.of( ECLTenderType.CARD );
                
            default:
                return EnumSet.noneOf( ECLTenderType.class );
            }
        }
        
        @Override
        public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction( ECLTransactionType transactionType ) {
            // SALE accepts credit, debit and both EBT card types; PRE_AUTH and STANDALONE_REFUND
            // accept credit only; every other type gets an empty set.
            switch( transactionType ) {
            case SALE:
                return EnumSet.of( ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP );

            case PRE_AUTH:
            case STANDALONE_REFUND:
                return EnumSet.of( ECLCardType.CREDIT );

            default:
                return EnumSet.noneOf( ECLCardType.class );
            }
        }
        
        @Override
        public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction( ECLTransactionType transactionType ) {
            // Sales, pre-auths and both refund kinds allow the same four entry methods (swipe, EMV
            // contact, EMV_PROXIMITY and manual entry); other types get an empty set.
            switch( transactionType ) {
            case SALE:
            case PRE_AUTH:
                return EnumSet.of( ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED );
            case LINKED_REFUND:
            case STANDALONE_REFUND:
                return EnumSet.of( ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED );

            default:
                return EnumSet.noneOf( ECLCardEntryType.class );
            }
        }

        /**
         * Returns null without starting anything or calling the listener.
         */
        @Override
        ECCError startTransaction(Transaction transactionInterface, Tender cardTenderInterface, ECLTransactionProcessingListener listener) {
            return null;
        }
        
        @Override
        void performBinLookupAbstract(CurrencyTransaction txn, Tender t, ECLTransactionProcessingListener txnProcessingListener, ECLCardLookupData cardLookupData, BinLookupCallback binLookupCallback)
        {
            // Only logs an error; binLookupCallback is never invoked.
            processorLogger.error("createAndSendBinLookupRequest is obsolete");
        }

        /**
         * This hook and the ones below it do no work and return false; none of them calls the
         * listener passed in.
         */
        @Override
        protected boolean performCardLookupAbstract(Transaction transaction, Tender tender, ECLTransactionProcessingListener txnProcessingListener, ECLCardEligibilityLookupData cardLookupData, ECLTransactionSearchResult searchTransactionResult, EnumSet<ECLCardEligibilityLookupType> requestedCardLookupTypes, CardEligibilityListener binLookupCallback) {
            return false;
        }
        
        @Override
        boolean completeEmvOnline(ECLTransactionInterface ti, ECLTenderInterface ti1, ECLEmvCardTransactionOutcome emvTransactionOutcome, ECLTransactionProcessingListener txnProcessingListener)
        {
            return false;
        }

        @Override
        boolean handleEmvNextStep( EmvNextStep emvNextStep, ECLSignatureData signatureData, Transaction t, Tender ti, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, ECLTransactionProcessingListener txnProcessingListener ) {
            return false;
        }

        @Override
        boolean handleGetTokenOnline(GetTokenTransaction cardTransactionInterface, CardTender cardTenderInterface, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionProcessingListener txnProcessingListener) {
            return false;
        }

        @Override
        boolean authorizeOnline(Transaction ti, Tender ecltti, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionProcessingListener transactionProcessingListener) {
            return false;
        }

        @Override
        protected boolean handleLinkedRefund( BaseAccount linkId, LinkedRefundTransaction lrt, Tender cardTenderInterface, ECLTransactionProcessingListener txnProcessingListener ) {
            return false;
        }

        @Override
        boolean handleSignatureOnline(Transaction ti, Tender ti1, ECLTransactionProcessingListener txnProcessingListener, ECLSignatureData signatureData, ECLTransactionOutcome transactionOutcome) {
            return false;
        }

        /**
         * Cancelling a transaction is reported as not allowed.
         */
        @Override
        public boolean isCancelTransactionAllowed() {
            return false;
        }
    }

    /**
     * Order matters: providers are added to cardReaders before the processor is built, and the
     * initialization notice is posted last.
     */
    protected AccountNoPaymentGateway(ECLAccountListener accountListener, ECLDispatcher callbackQueue, boolean defaultAccount) {
        super(accountListener, callbackQueue, defaultAccount);

        // Only the default account registers itself in AccountRegistry and adds the card reader
        // providers; other instances skip provider setup.
        if (defaultAccount) {

            Set<DeviceProvider<ECLCardReaderInterface>> crdProviders = ECLCommerce.commerceFactories.getCardReaders();
            // A null provider set skips registration as well as provider setup.
            if (crdProviders!=null) {
                AccountRegistry.getInstance().setAccountInterface(this).setAccountListener(this.accountListener);
                // Fetched once and shared by every provider in the loop.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                for (DeviceProvider<ECLCardReaderInterface> provider : crdProviders) {
                    provider.setTerminalConfiguration(terminalConfiguration);
                    provider.setBridgeMaintenanceSystem(BmsManager.getInstance());
                    cardReaders.addProvider(provider);
                }
            }
        }

        // Built after cardReaders is filled; the processor holds only a weak reference back to
        // this account.
        transactionProcessor = new NoPaymentTransactionProcessor(callbackQueue, null, cardReaders, new WeakReference<>(this), new NoOpStoreAndForward(), logger);

        // With no callback queue, accountDidInitialize is never sent.
        if (callbackQueue != null) {
            // Posted rather than called directly, so the listener is notified outside the
            // constructor, once the processor is in place.
            callbackQueue.postRunnable(() -> getTransactionTypes());
        }
    }

    /**
     * Logs and tells the listener that the account has initialized.
     */
    protected void getTransactionTypes() {
        logger.info("accountDidInitialize");

        // Reads the field once, so the null check and the call use the same listener.
        ECLAccountListener accountListener = this.accountListener;
        if (accountListener != null) {
            accountListener.accountDidInitialize(this);
        }
    }

    /**
     * Builds the factory the processor is given: card tender only, with SALE, STANDALONE_REFUND
     * and PRE_AUTH transactions; keep it in step with getSupportedTendersForTransaction.
     */
    private static TransactionFactory buildSupportedTypes() {
        EnumSet<ECLTenderType> tenderTypes = EnumSet.of(
                ECLTenderType.CARD        
        );
        
        EnumSet<ECLTransactionType> transactionTypes = EnumSet.of(
                ECLTransactionType.SALE,
                ECLTransactionType.STANDALONE_REFUND,
                ECLTransactionType.PRE_AUTH);
        

        return new TransactionFactory(tenderTypes, transactionTypes);
    }

    /**
     * This account has no account information, credential attributes or transaction search; these
     * getters return null or false, so callers must handle null.
     */
    @Override
    public ECLAccountInformation getAccountInformation() {
        return null;
    }

    @Override
    public List<String> getSupportedCredentialAttributes() {
        return null;
    }

    @Override
    public boolean isSearchTransactionSupported() {
        return false;
    }

    /**
     * Does nothing; the validation listener is never called back, and the empty overrides below
     * likewise ignore their listeners.
     */
    @Override
    void runAccountValidation(ECLAccountValidationListener listener, DataDigest txnDataDigest) {
    }
    
    @Override
    protected void prvRetrieveAccountInformation(ECLAccountInformationRetrievalListener listener, boolean runTestTransaction, DataDigest txnDataDigest) {
    }

    @Override
    public void setCredential(ECLAccountCredential credential, ECLSetCredentialListener listener) {
    }

    @Override
    public ECLAccountCredential getCredential() {
        return null;
    }

    @Override
    public void propertiesDidChange(ECLAccountValidationListener listener) {
    }

    @Override
    public void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> enumSet, ECLAccountRetrieveSessionKeysListener eclAccountRetrieveSessionKeysListener) {
    }
}
