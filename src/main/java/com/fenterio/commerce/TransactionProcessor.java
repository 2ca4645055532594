/*
 * Provides the shared base for a transaction processor: it creates tenders and transactions
 * through a TransactionFactory, screens each process, continue and cancel request, and hands the
 * request to a swappable TransactionOperation flow using its start, finish or checkPrerequisites
 * step. Caller listeners are wrapped so that their events go through the ECLDispatcher queue. The
 * account is held only through a weak reference and read afresh on each use, and a missing account
 * changes several outcomes. Validation merges the errors from the tender, the transaction, the
 * account credentials and an optional TransactionValidator into one result.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the start, process and continue hooks and the cancel policy. The three public
 * request methods are synchronized on the instance, so on one processor only one of them runs at a
 * time.
 */
abstract class TransactionProcessor implements ECLTransactionProcessorInterface
{
    /** Class Logger */
    private static final Logger                 logger                      = LoggerFactory.getLogger(TransactionProcessor.class);
    /**
     * Wraps the slf4j logger. Each public request method uses it to trace the transaction it
     * receives.
     */
    private static final CommerceLogger         commerceLogger              = CommerceLogger.getLogger(logger, TransactionProcessor.class.getName());

    /**
     * Subclass hooks for starting, processing and continuing a transaction. No method in this
     * class calls them directly.
     */
    abstract void       prvProcessTransaction( final Transaction transaction, final Tender tender, final ECLTransactionProcessingListener listener );
    abstract void       prvContinueTransaction( final Transaction transaction, final Tender tender, final ECLTransactionProcessingListener listener );
    abstract ECCError   startTransaction( final Transaction transaction, final Tender tender, final ECLTransactionProcessingListener listener );

    /** Whether credentials are validated against the account credentials hash of the transaction */
    boolean             validateWithAccountCredentials()
    {
        // With false, addCredentialErrors checks only the transaction's credentials through
        // validateCredentialsHash. A subclass that returns true switches to
        // validateAccountCredentials, which also passes the transaction's account credentials
        // hash.
        return false;
    }

    public abstract boolean isCancelTransactionAllowed();

    /** {@link ECLCardReaderInterface} used to interact with the card */
    protected Devices<ECLCardReaderInterface>   cardReaders;
    /** {@link ECLDispatcher} to dispatch transaction update events onto */
    protected ECLDispatcher                     queue;
    /** {@link TransactionValidator} used to validate the transaction */
    private final TransactionValidator          validator;
    /**
     * The current flow strategy. The constructor sets it to TransactionProcessingDelegate, and
     * useStateDispatcherFlow and useDefaultFlow replace it. Process, continue and cancel all route
     * through whichever object is set, so a switch changes how later requests are handled.
     */
    private TransactionOperation                transactionFlow;
    /**
     * The account can disappear, so every use calls get() and treats null as no account. With no
     * account there is no lane number fallback, no service fee and no EBT support.
     */
    protected WeakReference<ECLAccountInterface> accountWeakReference;

    /**
     * Decides which tender and transaction types are supported and builds every object returned by
     * the create methods below.
     */
    protected final TransactionFactory tenderTransactionFactory;


    protected TransactionProcessor( ECLDispatcher queue,
                                    TransactionValidator transactionValidator,
                                    Devices<ECLCardReaderInterface> cardReaders,
                                    WeakReference<ECLAccountInterface> accountWeakReference,
                                    final TransactionFactory tenderTransactionFactory )
    {
        this.cardReaders            = cardReaders;
        this.queue                  = queue;
        this.validator              = transactionValidator;
        // New processors start on the default delegate flow.
        this.transactionFlow        = new TransactionProcessingDelegate();
        this.accountWeakReference   = accountWeakReference;
        this.tenderTransactionFactory   = tenderTransactionFactory;
    }

    /**
     * Return the set of supported tender types
     */
    @Override
    public EnumSet<ECLTenderType> getSupportedTenders()
    {
        // The factory alone decides these sets.
        return this.tenderTransactionFactory.getTenderTypes();
    }

    /**
     * @inheritDoc
     */
    @Override
    public EnumSet<ECLTransactionType> getSupportedTransactions()
    {
        return this.tenderTransactionFactory.getTransactionTypes();
    }

    protected  CardReaderToTransactionListener createCardReaderToTransactionListener(
        final Transaction transaction, final Tender tender,
        final ECLTransactionProcessingListener listener )
    {
        // The relay receives the card readers, the caller's listener, this transaction and tender,
        // this processor and the weak account reference. Card reader events for this transaction
        // can then reach both the listener and the processor.
        return new CardReaderToTransactionListener( cardReaders, listener, transaction, tender, this,
            accountWeakReference );
    }

    /**
     * @inheritDoc ECLTransactionProcessorInterface
     */
    @Override
    public void manualSettleTransactions(ECLManualSettlementTransactionInterface a, ECLTransactionProcessingListener b)
    {
        // currently not allowed, call the failed transaction handler
        if(null != b)
        {
            // Reports a failure with null transaction and tender and a single
            // ECLOperationNotSupported error. When the listener is null, nothing is reported.
            b.transactionDidFail(null, null, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported)));
        }
    }


    /** {@inheritDoc} */
    @Override
    public synchronized void processTransaction( final ECLTransactionInterface t,
                                                 final ECLTenderInterface tend,
                                                 final ECLTransactionProcessingListener l )
    {
        commerceLogger.trace("Process transaction: {}", t);

        // The cast runs before any check. An argument that is not a Transaction throws
        // ClassCastException here, while null passes through.
        final Transaction transaction       = (Transaction) t;

        // This block only logs the language and country codes when both the account and the
        // transaction are present. It changes no state.
        final ECLAccountInterface accountInterface = accountWeakReference.get();
        if( null !=  accountInterface && null != transaction)
        {
            final ECLLanguageInformation languageInformation = transaction.getLanguageInformation();
            if(null != languageInformation)
            {
                commerceLogger.trace("Process transaction: setting account language as default language for transaction {}-{}",
                    languageInformation.getLanguageCode(), languageInformation.getCountryCode());
            }

        }

        // The listener is wrapped first so that every failure below is delivered through the
        // dispatcher queue, the same way as events from the flow.
        final ECLTransactionProcessingListener listener     = createTransactionListenerProxy( l );
        // The checks run in this order: general checks, then cash advance with manual entry, then
        // the service-fee limits. The first one that hits is reported, and the flow starts only if
        // all pass. Getting past this line guarantees that t and tend are non-null.
        final ECLCommerceError err                          = checkForErrorsInTransaction( t, tend );
        if( err != null ) {
            listener.transactionDidFail( t, tend, Collections.singletonList( err ) );
        } else if( t.getType() == ECLTransactionType.CASH_ADVANCE
            && tend.isManualCardEntry() )
        {

            // A cash advance needs the card to be read. A manually entered card is rejected even
            // when it passed every general check.
            listener.transactionDidFail( t, tend, Collections.singletonList(
                new ECLCommerceError(
                    ECLCommerceError.Codes.ECLTransactionCashAdvanceDoesNotAllowManualCardEntry )) );
        }
        else if( isServiceFeeEnabled()
            && (ECLTransactionType.isPreAuthBased( t.getType() )
            || isForcedSaleTransaction( t, tend )) )
        {
            //if fee is enabled, reject the request and send an error response

            if( ECLTransactionType.isPreAuthBased( t.getType() ) )
            {
                // When the terminal allows a service fee, pre-auth based types fail with this
                // code. Forced sales fail with the code below instead. For example, a SALE on a
                // card tender whose account configuration requires a voice referral counts as
                // forced and ends there.
                listener.transactionDidFail( t, tend, Collections.singletonList(
                    new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionPreAuthNotSupportedForServiceFeeEnabledTerminal ) ) );

            }
            else
            {
                listener.transactionDidFail( t, tend, Collections.singletonList(
                    new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionForceSaleNotSupportedForServiceFeeEnabledTerminal ) ) );
            }
        }
        else
        {
            // The flow receives the cast transaction and tender together with the queue-wrapped
            // listener, not the caller's original one.
            transactionFlow.start( this, transaction, (Tender) tend, listener);
        }
    }

    /**
     * Adds errors only when t is a Transaction and the live account is an Account. In every other
     * case the error list stays unchanged.
     */
    void addCredentialErrors( final ECLTransactionInterface t, final ECLValidationErrors errors )
    {
        if( t instanceof Transaction )
        {
            final Transaction transaction          = (Transaction) t;
            final ECLAccountInterface accountInterface = accountWeakReference.get();
            if(accountInterface instanceof Account){

                final Account account = (Account)accountInterface;

                final ECLCommerceError credentialValidationErrors;
                if( validateWithAccountCredentials() ) {
                    credentialValidationErrors = account
                        .validateAccountCredentials(transaction.getAccountCredentialsHash(), transaction.getCredentials());
                }
                else
                {
                    credentialValidationErrors = account.validateCredentialsHash(transaction.getCredentials());
                }
                    // Whatever the chosen account check returns is added as it is.
                    errors.addError( credentialValidationErrors );

            }

        }
        else
        {
            // Reached when t is not a Transaction, null included. A live account that is not an
            // Account skips validation without logging.
            commerceLogger.debug( "skip credential validation - no account" );
        }
    }


    @Override
    public ECLCashTenderInterface createCashTender()
    {
        // This and each create method below pass their arguments straight to the factory. Support
        // for a type, and any exception, come from the factory.
        return this.tenderTransactionFactory.createCashTender();
    }

    @Override
    public ECLCardTenderInterface createCardTender()
    {
        return this.tenderTransactionFactory.createCardTender();
    }

    @Override
    public ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal( ECLMoney subtotal )
    {
        return this.tenderTransactionFactory.createSaleTransaction(subtotal);
    }


    @Override
    public ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney total, String trxnId)
    {
        return this.tenderTransactionFactory.createLinkedRefundTransaction(total, trxnId);
    }

    @Override
    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal( ECLMoney total )
    {
        return this.tenderTransactionFactory.createStandaloneRefundTransaction(total);
    }

    @Override
    public ECLVoidTransactionInterface createVoidTransactionWithTotal( ECLMoney total, String preAuthTrxnId)
    {
        return this.tenderTransactionFactory.createVoidTransaction( total, preAuthTrxnId);
    }

    @Override
    public ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal)
    {
        return this.tenderTransactionFactory.createPreAuthTransaction(subtotal);
    }

    @Override
    public ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal( ECLMoney total, String trceId )
    {
        return this.tenderTransactionFactory.createPreAuthCompleteTransaction(total, trceId);
    }

    @Override
    public ECLCurrencyTransactionInterface createPreAuthIncrementTransactionWithSubtotal(ECLMoney subtotal, String trxnId) throws UnsupportedOperationException
    {
        return this.tenderTransactionFactory.createPreAuthIncrementTransaction( subtotal, trxnId);
    }

    @Override
    public ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney total, String trxnId)
    {
        return this.tenderTransactionFactory.createPreAuthDeleteTransaction(total, trxnId);
    }

    @Override
    public ECLTipAdjustTransactionInterface createTipAdjustTransaction(String trxnId, ECLMoney total, boolean issuerVerify) throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createTipAdjustTransaction(trxnId, total, issuerVerify);
    }

    @Override
    public ECLBalanceInquiryTransactionInterface createBalanceInquiryTransaction() throws UnsupportedOperationException
    {
        return this.tenderTransactionFactory.createBalanceInquiryTransaction();
    }

    @Override
    public ECLCurrencyTransactionInterface createLevel3SaleTransactionWithSubtotal(ECLMoney subTotal, ECLTransactionLevel3Info transactionLevel3Info) throws UnsupportedOperationException
    {
        return this.tenderTransactionFactory.createSaleLevel3Transaction(subTotal, transactionLevel3Info);
    }

    @Override
    public ECLSettleTransactionInterface createSettleTransaction() throws UnsupportedOperationException
    {
        return this.tenderTransactionFactory.createSettleTransaction();
    }

    @Override
    public ECLCurrencyTransactionInterface createLevel3PreAuthTransactionWithSubtotal(ECLMoney subTotal, ECLTransactionLevel3Info transactionLevel3Info) throws UnsupportedOperationException
    {
        return this.tenderTransactionFactory.createPreAuthLevel3Transaction(subTotal, transactionLevel3Info);
    }

    @Override
    public ECLCurrencyTransactionInterface createCashAdvanceTransactionWithTotal(ECLMoney total) throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createCashAdvanceTransaction(total);
    }

    @Override
    public ECLOctFundingTransactionInterface createOctFundingTransaction() throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createOctFundingTransaction();
    }

    @Override
    public ECLOctMoneyTransferTransactionInterface createOctMoneyTransferTransactionWithTotal(ECLMoney total, String trxId) throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createOctMoneyTransferTransaction(total, trxId );
    }

    @Override
    public ECLResetLodgingDataTransactionInterface createResetLodgingDataTransaction(String trxId, ECLLodgingData lodgingData)
        throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createResetLodgingDataTransaction(trxId, lodgingData);
    }

    @Override
    public ECLManualSettlementTransactionInterface createManualSettlementTransaction() throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createManualSettlementTransaction();
    }

    @Override
    public ECLGetTokenTransactionInterface createGetTokenTransaction() throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createGetTokenTransaction();
    }

    @Override
    public ECLSignatureCaptureTransactionInterface createSignatureCaptureTransaction() throws ECLCommerceException
    {
        return this.tenderTransactionFactory.createSignatureCaptureTransaction();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void continueProcessingTransaction( final ECLTransactionInterface t,
                                                            final ECLTenderInterface tend,
                                                            final ECLTransactionProcessingListener l )
    {
        commerceLogger.trace("Continue processing transaction: {}", t);

        // Continuing repeats only the general checks. The cash advance and service-fee checks in
        // processTransaction are not applied again here.
        final ECLTransactionProcessingListener listener = createTransactionListenerProxy( l );

        final Transaction transaction   = (Transaction)         t;
        final ECLCommerceError err      = checkForErrorsInTransaction( t, tend );
        if( err != null)
        {
            listener.transactionDidFail(t, tend, Collections.singletonList( err));
        }
        else
        {
            // Hands over to the flow's finish step, where processTransaction used start.
            transactionFlow.finish( this, transaction, (Tender)tend, listener );
        }

    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECCError cancelTransaction( final ECLTransactionInterface t,
                                                    final ECLTenderInterface tend,
                                                    final ECLTransactionProcessingListener l )
    {
        commerceLogger.trace("Cancel transaction: {}", t);

        // Null arguments return the error to the caller. The listener is not notified.
        if( tend == null || t == null )
            return new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionUnavailable);

        final Transaction transaction           = (Transaction)             t;
        final ECLTransactionProcessingListener listener     = createTransactionListenerProxy( l );

        // The flow's prerequisite check produces the result that is returned.
        // isCancelTransactionAllowed is not consulted on this path.
        return transactionFlow.checkPrerequisites( this, transaction, (Tender)tend, listener );
    }

    /**
     * Returns the first error found, or null when the request may proceed. It has a side effect: a
     * valid lane number is written onto the transaction.
     */
    protected ECLCommerceError checkForErrorsInTransaction( ECLTransactionInterface t, ECLTenderInterface tend )
    {
        if(( tend == null ) || ( t == null )) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument);
        } else {

            final ECLAccountInterface accountInterface = accountWeakReference.get();
            // The transaction's own lane number wins, and the account's value is the fallback. If
            // both are null, no lane check happens.
            String transactionLaneNumber = t.getTransactionLaneNumber();
            if (transactionLaneNumber == null && null != accountInterface) {
                transactionLaneNumber = accountInterface.getTransactionLaneNumber();
            }
            if( transactionLaneNumber != null )
            {
                // The value must be exactly eight ASCII digits. "00000042" passes, while "1234567"
                // or "1234567a" returns invalid lane number.
                if( !transactionLaneNumber.matches( "^[0-9]{8}$" ) )
                {
                    return new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionInvalidLaneNumber);
                }
                // Writing the number back makes an account default become the transaction's own
                // lane number for later steps.
                t.setTransactionLaneNumber( transactionLaneNumber );
            }

            if(tend.isEbtFoodStamp()){
                // Food stamp tenders need an account whose flag is exactly YES. NO, any other
                // tri-state value, or a missing account rejects them.
                if(null == accountInterface || accountInterface.getAccountInformation().isFoodStampEnabled() != ECLTriState.YES){
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFoodStampNotSupported);
                }
            }

            if(tend.isEbtCashBenefit()){
                // The same rule applies to cash benefit tenders, using the account's cash benefit
                // flag.
                if(null == accountInterface || accountInterface.getAccountInformation().isCashBenefitEnabled() != ECLTriState.YES){
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCashBenefitNotSupported);
                }
            }

            if(tend.isEbtFoodStamp() || tend.isEbtCashBenefit()){

                // Food stamp is checked first, so a tender reporting both kinds is treated as food
                // stamp. A cash benefit tender keeps UNKNOWN, which makes a linked refund
                // unsupported for it.
                ECLCardType cardType = ECLCardType.UNKNOWN;
                if(tend.isEbtFoodStamp()){
                    cardType = ECLCardType.EBT_FOOD_STAMP;
                }

                if(!transactionTypeIsSupportedByEbt(t.getType(), cardType)){
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
                }

                if(tend.isCard() && tend.isManualCardEntry()){
                    // The cast assumes that a tender reporting isCard is a CardTender. A manually
                    // entered EBT card is refused only when card presence is explicitly NO, so
                    // UNKNOWN is let through.
                    if( ((CardTender) tend).getCardPresent() == ECLTriState.NO){
                        // EBT card is not present
                        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
                    }

                }
            }
        }
        return null;
    }

    /**
     * SALE and BALANCE_INQUIRY are allowed for any card type, and LINKED_REFUND only for
     * EBT_FOOD_STAMP. For example, (LINKED_REFUND, UNKNOWN) gives false, and every other type
     * gives false.
     */
    protected static boolean transactionTypeIsSupportedByEbt( final ECLTransactionType type, final ECLCardType cardType){
        boolean isSupported = false;
        switch( type ){

            case SALE:
                isSupported = true;
                break;

            case BALANCE_INQUIRY:
                isSupported = true;
                break;

            case LINKED_REFUND:
                if(cardType == ECLCardType.EBT_FOOD_STAMP){
                    isSupported = true;
                }
                break;

             default:
                    // all other transactions are not supported by EBT
                break;
        }

        return isSupported;
    }

    protected static boolean isForcedSaleTransaction( final ECLTransactionInterface t, final ECLTenderInterface tend )
    {
        // FORCED_SALE is forced outright. Any other type except SALE is never forced.
        boolean isForcedSale = t.getType() == ECLTransactionType.FORCED_SALE;
        if( !isForcedSale && (t.getType() == ECLTransactionType.SALE) )
        {
            // A SALE becomes forced only on a CardTender whose account configuration marks a voice
            // referral REQUIRED. Cash tenders are never forced.
            isForcedSale = (tend instanceof CardTender
                && ((CardTender)tend).getAccountConfigurationRequiresVoiceReferral()==ECLVoiceReferralRequirement.REQUIRED );
        }
        return isForcedSale;
    }


    protected boolean isServiceFeeEnabled( )
    {

        // This is false when the account is gone, when there is no terminal configuration, or when
        // no preference is set. Only the preference's own flag can make it true.
        final ECLServiceFeePreference serviceFeePreference = getServiceFeePreference();
        boolean isServiceFeeAllowed = false;
        if( serviceFeePreference != null ) {
            isServiceFeeAllowed = serviceFeePreference.isServiceFeeAllowed();
        }
        return isServiceFeeAllowed;
    }

    private ECLServiceFeePreference getServiceFeePreference(){
        ECLServiceFeePreference serviceFeePreference = null;
        final ECLAccountInterface accountInterface = accountWeakReference.get();
        if ( accountInterface != null ){
            final ECLTerminalConfiguration terminalConfiguration = accountInterface.getTerminalConfiguration();
            if( terminalConfiguration != null ){
                serviceFeePreference = terminalConfiguration.getServiceFeePreference();
            }
        }
        return serviceFeePreference;
    }

    /**
     * Reports the EMV card transaction outcome to the listener as completed.
     * 
     * @param transaction			The transaction
     * @param tender				The tender
     * @param cardTrxnOutcome		The EMV card transaction outcome
     * @param listener				The transaction processing listener to notify
     */
    public void updateEmvTransaction( Transaction transaction, Tender tender,
            ECLEmvCardTransactionOutcome cardTrxnOutcome,
                    final ECLTransactionProcessingListener listener )
    {
        // Forwards the outcome to the listener with no checks or state changes.
        listener.transactionDidComplete(transaction, tender, cardTrxnOutcome);
    }

    /**
     *	Wrap the listener so that its events are dispatched onto the queue
     *
     * @return the wrapping listener
     */
    protected ECLTransactionProcessingListener createTransactionListenerProxy(
        ECLTransactionProcessingListener listener )
    {
        // Each call builds a new wrapper around the listener and the current queue.
        return new TransactionProcessingListenerDispatcher( listener, queue );
    }

    protected ECLTransactionProcessingListener createTransactionStateChangingListener(
        ECLTransactionProcessingListener listener )
    {
        // Gives the delegate this processor, so listener events can act on it.
        return new ListenerDelegate( listener, this );
    }

    void rejectCardLookup(CurrencyTransaction currencyTransaction,
                          CardTender cardTender,
                          ECLTransactionProcessingListener eclTransactionProcessingListener,
                          ECLCardLookupData eclCardLookupData,
                          BinLookupCallback binLookupCallback) {
        // By default, card lookup is rejected through the callback with ECLOperationNotSupported,
        // and the other arguments are ignored. These methods are not final, so a subclass can
        // replace them.
        binLookupCallback.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
    }

    void rejectEligibilityLookup(final Transaction transaction,
                                 final CardTender tender,
                                 ECLTransactionProcessingListener eclTransactionProcessingListener,
                                 ECLCardEligibilityLookupData eclCardEligibilityLookupData,
                                 ECLTransactionSearchResult transactionSearchResult,
                                 EnumSet<ECLCardEligibilityLookupType> eclCardEligibilityLookupTypes,
                                 CardEligibilityListener eligibilityCardLookupListener) {
        // The eligibility lookup default works the same way, reporting through the eligibility
        // listener.
        eligibilityCardLookupListener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
    }

    protected void reverseEmvTransaction(ECLTransactionInterface transaction,
                                         ECLTenderInterface tender,
                                         ECLEmvCardTransactionOutcome cardTransactionOutcome,
                                         ECLTransactionProcessingListener listener) {
        // The outcome is changed to DECLINED and the reversal failure is attached to it. The
        // listener then gets transactionDidComplete, not transactionDidFail, and must read the
        // result to see the decline.
        cardTransactionOutcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
        cardTransactionOutcome.setReversalError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReversalFailed));
        listener.transactionDidComplete(transaction, tender, cardTransactionOutcome);
    }

    void useDefaultFlow( final Transaction transaction,
                         final ECLTenderInterface tender,
                         final ECLTransactionOutcome result )
    {
        // Each call installs a fresh default delegate. The arguments are not read.
        transactionFlow = new TransactionProcessingDelegate();
    }

    void useStateDispatcherFlow()
    {
        // Later process, continue and cancel requests go through the state dispatcher until
        // useDefaultFlow is called.
        transactionFlow = new TransactionStateDispatcher();
    }

    TransactionValidator getValidator()
    {
        return validator;
    }

    @Override
    public ECLValidationErrors validateTransaction(ECLTransactionInterface tr, ECLTenderInterface tend)
    {
        // A null transaction leaves the tender errors empty and reports ECLIllegalArgument through
        // the transaction errors. A null tender with a transaction reports ECLIllegalArgument
        // here, and the transaction is still validated below.
        final ECLValidationErrors tenderErrors;
        if( tr != null ) {
            if( tend != null ) {
                tenderErrors = tend.validate( tr.getType() );
            } else {
                tenderErrors = new ECLValidationErrors();
                tenderErrors.addCommerceErrorCode( ECLCommerceError.Codes.ECLIllegalArgument );
            }
        } else {
            tenderErrors = new ECLValidationErrors();
        }

        final ECLValidationErrors transactionErrors;
        if( tr != null ) {
            transactionErrors = tr.validate();
            // Credential errors join the transaction's own errors. addCredentialErrors decides
            // whether any check runs.
            addCredentialErrors( tr, transactionErrors );
        } else {
            transactionErrors = new ECLValidationErrors();
            transactionErrors.addCommerceErrorCode( ECLCommerceError.Codes.ECLIllegalArgument );
        }

        if(null != this.getValidator())
        {
            final ECLValidationErrors validatorErrors;
            // The validator runs only when it exists and both arguments are non-null. A null
            // result from it drops it from the merge.
            if( tr != null && tend != null ) {
                validatorErrors = this.getValidator().validate( tr, tend );
            } else {
                validatorErrors = null;
            }

            if( validatorErrors != null )return ECLValidationErrors.createValidationErrors(
                Arrays.asList( tenderErrors, transactionErrors, validatorErrors ) );
        }
        // Used when no validator is set or when its errors were left out. The merge then covers
        // only the tender and transaction errors.
        return ECLValidationErrors.createValidationErrors( Arrays.asList( tenderErrors, transactionErrors) );
    }

    void reportValidationFailure( final Transaction transaction,
                                  final ECLTenderInterface tender,
                                  final ECLValidationErrors errors,
                                  final ECLTransactionProcessingListener listener )
    {
        // Sends every collected error to the listener in a single failure call.
        listener.transactionDidFail( transaction, tender, errors.getErrors() );
    }

    /**
     * inheritDoc - ECLTransactionProcessorInterface
     */
    @Override
    public ECCError calculateExtraCharge(ECLMoney total, ECLExtraChargeCalculationNotification notification)
    {
        // not supported, unless subclass overrides
        return new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported);
    }
}
