/*
 * Sends each online payment step to a host module: card authorization, card eligibility lookup,
 * EMV reversal, EMV/signature update, card verification for tokens, and manual settlement. Each
 * sending method builds a request with an id and registers a callback object under that id in the
 * shared request registry. It then passes the request to the host module manager, so the registry
 * already holds the callback when a reply with that id comes back. The constructor hands the base
 * class the account as a weak reference, a no-op store-and-forward and a card-only transaction
 * factory. The switch methods tell callers which tenders, card types and entry types each
 * transaction type allows.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.HostModuleRequest;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestCardEligibilityLookup;
import com.fenterio.spp.hostmodule.api.RequestCardVerification;
import com.fenterio.spp.hostmodule.api.RequestEmvReversal;
import com.fenterio.spp.hostmodule.api.RequestEmvUpdateTransaction;
import com.fenterio.spp.hostmodule.api.RequestManualSettlement;
import com.fenterio.spp.hostmodule.api.RequestTransaction;
import com.fenterio.spp.hostmodule.manager.HostModuleManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UnifiedGatewayTransactionProcessorSPP extends OfflineAwareTransactionProcessor {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(UnifiedGatewayTransactionProcessorSPP.class);

    /**
     * Fallback logger: the constructor passes it to the base class, setLogger uses it when given
     * null, and the token path logs through it directly.
     */
    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger,
            UnifiedGatewayTransactionProcessorSPP.class.getName());

    /**
     * Supplies the builder for EMV update requests; the second constructor lets callers replace
     * the default, which sets a random request id.
     */
    private final HostModuleApiFactory apiFactory;

    private final HostModuleManager hostModuleManager;
    /**
     * Shared with the account; it maps request ids to callback objects. Every sending method
     * registers here before calling sendRequest.
     */
    private final UnifiedGatewayAccountSPP.RequestBlobRegistry requestRegistry;

    /**
     * Each failed check reports exactly one error through transactionDidFail and returns without
     * sending anything; with a null handler these failures produce no notification at all.
     */
    @Override
    public void manualSettleTransactions(ECLManualSettlementTransactionInterface eclManualSettlementTransactionInterface,
                                         ECLTransactionProcessingListener handler) {
        if (eclManualSettlementTransactionInterface == null) {
            if (handler != null)
                handler.transactionDidFail(null, null,
                        Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest)));
            return;
        }

        // A settlement without a sub-account id is rejected with its own error code, before any
        // request id is allocated.
        if (ECLStringUtil.isNullOrEmpty(eclManualSettlementTransactionInterface.getSubAccountId(), true)) {
            if (handler != null)
                handler.transactionDidFail(eclManualSettlementTransactionInterface, null,
                        Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLManualSettlementMissingSubAccountId)));
            return;
        }

        processorLogger.info("starts manual settlement");

        // Unlike the other requests, which use random UUIDs, manual settlement takes its id from
        // the registry.
        String requestId = requestRegistry.newRequestId();

        // The cast requires the concrete ECLManualSettlementTransaction; any other implementation
        // of the interface throws ClassCastException here.
        OperationResultHolder<RequestManualSettlement> requestManualSettlement =
                (new RequestManualSettlement.Builder())
                        .setRequestId(requestId)
                        .setManualSettlementRequest((ECLManualSettlementTransaction)eclManualSettlementTransactionInterface)
                        .build();

        // The builder can fail by returning no holder or a holder with no built object; both cases
        // count as an invalid request.
        if (requestManualSettlement == null || requestManualSettlement.builtObject == null) {
            if (handler != null)
                handler.transactionDidFail(eclManualSettlementTransactionInterface, null,
                        Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest)));
            return;
        }

        // Registering before the progress event and the send ensures the callback is in place
        // before any reply can arrive.
        requestRegistry.register(
                requestId,
                new RequestBlobManualSettlement(handler, eclManualSettlementTransactionInterface));

        if (handler != null) {
            handler.transactionProgress(ECLTransactionProgress.MANUAL_SETTLEMENT_STARTED, eclManualSettlementTransactionInterface, null);
        }


        hostModuleManager.sendRequest(requestManualSettlement.builtObject);
    }

    protected UnifiedGatewayTransactionProcessorSPP(
            ECLAccountInterface account,
            ECLDispatcher dispatcher,
            Devices<ECLCardReaderInterface> cardReaders,
            HostModuleManager modManager,
            UnifiedGatewayAccountSPP.RequestBlobRegistry registry) {
        // Convenience constructor that uses the default factory for EMV update builders.
        this(account, dispatcher, cardReaders, modManager,registry, new DefaultHostModuleApiFactory());
    }

    protected UnifiedGatewayTransactionProcessorSPP(
            ECLAccountInterface account,
            ECLDispatcher dispatcher, Devices<ECLCardReaderInterface> cardReaders,
            HostModuleManager modManager,
            UnifiedGatewayAccountSPP.RequestBlobRegistry registry, HostModuleApiFactory hostModuleApiFactory) {
        // The store-and-forward passed here is a no-op, and the transaction factory comes from
        // defaultDigest.
        super(dispatcher, null, cardReaders, new WeakReference<>(account), new NoOpStoreAndForward(), defaultDigest(),
                defaultLogger);
        apiFactory = hostModuleApiFactory;
        hostModuleManager = modManager;
        requestRegistry = registry;
        // Makes the registry log through the same logger as this processor; a null registry is
        // tolerated at this point.
        if (registry != null) registry.setLogger(processorLogger);
    }

    /**
     * Builds a factory with the single CARD tender and twelve transaction types, the same twelve
     * that getSupportedTendersForTransaction maps to CARD; the two lists must be changed together.
     */
    private static TransactionFactory defaultDigest() {
        EnumSet<ECLTenderType> allV1Tenders = EnumSet.of(ECLTenderType.CARD);
        EnumSet<ECLTransactionType> allV1Transactions = EnumSet.of(
                ECLTransactionType.SALE,
                ECLTransactionType.LINKED_REFUND,
                ECLTransactionType.VOID,
                ECLTransactionType.STANDALONE_REFUND,
                ECLTransactionType.PRE_AUTH,
                ECLTransactionType.PRE_AUTH_INCREMENT,
                ECLTransactionType.PRE_AUTH_COMPLETE,
                ECLTransactionType.PRE_AUTH_DELETE,
                ECLTransactionType.MANUAL_SETTLEMENT,
                ECLTransactionType.RESET_LODGING_DATA,
                ECLTransactionType.GET_TOKEN,
                ECLTransactionType.SIGNATURE_CAPTURE
        );

        return new TransactionFactory(allV1Tenders, allV1Transactions);
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTendersForTransaction(
            ECLTransactionType transactionType) {
        // Any type not listed, for example a type added later, gets an empty set, which means no
        // tender is offered for it.
        switch (transactionType) {
            case SALE:
            case LINKED_REFUND:
            case VOID:
            case STANDALONE_REFUND:
            case PRE_AUTH:
            case PRE_AUTH_INCREMENT:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
            case MANUAL_SETTLEMENT:
            case RESET_LODGING_DATA:
            case GET_TOKEN:
            case SIGNATURE_CAPTURE:
                return EnumSet.of(ECLTenderType.CARD);

            default:
                return EnumSet.noneOf(ECLTenderType.class);
        }
    }

    @Override
    public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(
            ECLTransactionType transactionType) {
        // MANUAL_SETTLEMENT is accepted as a CARD transaction above but falls to the default here,
        // so it reports no card types; standalone refunds and all pre-auth variants are limited to
        // credit.
        switch (transactionType) {
            case SALE:
            case LINKED_REFUND:
            case VOID:
            case RESET_LODGING_DATA:
            case GET_TOKEN:
            case SIGNATURE_CAPTURE:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);

            case STANDALONE_REFUND:
            case PRE_AUTH:
            case PRE_AUTH_INCREMENT:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
                return EnumSet.of(ECLCardType.CREDIT);

            default:
                return EnumSet.noneOf(ECLCardType.class);
        }
    }

    @Override
    public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType) {
        // Only SALE and PRE_AUTH accept TOKEN entry. Refunds, GET_TOKEN and SIGNATURE_CAPTURE
        // accept the four physical or manual entry modes, and every other type, including VOID,
        // gets an empty set.
        switch (transactionType) {
            case SALE:
            case PRE_AUTH:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT,
                        ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED, ECLCardEntryType.TOKEN);
            case LINKED_REFUND:
            case STANDALONE_REFUND:
            case GET_TOKEN:
            case SIGNATURE_CAPTURE:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED);
        }

        return EnumSet.noneOf(ECLCardEntryType.class);
    }

    @Override
    protected boolean performCardLookupAbstract(Transaction transaction, Tender tender,
                                                ECLTransactionProcessingListener listener,
                                                ECLCardEligibilityLookupData cardEligibilityLookupData,
                                                ECLTransactionSearchResult originalTransaction,
                                                EnumSet<ECLCardEligibilityLookupType> lookupTypes,
                                                CardEligibilityListener eligibilityListener)
    {
        // Returns false only when the builder yields no request. Returning true means the
        // eligibility listener was registered under the new random id and the request was sent.
        RequestCardEligibilityLookup op =
                new RequestCardEligibilityLookup.Builder()
                        .setRequestId(UUID.randomUUID().toString())
                        .setCardEligibilityLookupData(cardEligibilityLookupData)
                        .setTransaction(transaction)
                        .setLookupTypes(lookupTypes)
                        .setOriginalPreAuthTransaction(originalTransaction)
                        .build().builtObject;
        if (op == null) return false;
        String requestId = op.getRequestId();

        requestRegistry.register(requestId, new CardEligibilityCallback(eligibilityListener));

        hostModuleManager.sendRequest(op);
        return true;
    }

    @Override
    protected boolean completeEmvOnline(ECLTransactionInterface transaction, ECLTenderInterface cardTender,
                                        ECLEmvCardTransactionOutcome cardOutcome, ECLTransactionProcessingListener handler) {

        // A reversal is modelled as a void for the authorized amount that points at the authorized
        // transaction's identifier and carries the reversal flag.
        VoidTransaction voidTransaction = new VoidTransaction(cardOutcome.getAmountAuthorized());
        voidTransaction.setOriginalTransactionIdentifier(cardOutcome.getIdentifier());
        voidTransaction.setReversal(true);

        RequestEmvReversal op =
                new RequestEmvReversal.Builder()
                        .setRequestId(UUID.randomUUID().toString())
                        .setVoidTransaction(voidTransaction).build().builtObject;
        if (op == null) return false;
        String requestId = op.getRequestId();

        // The callback keeps the original transaction, tender, handler and card outcome so that
        // the reversal reply can be tied back to them.
        requestRegistry.register(requestId,
                new EmvReversalCallback(transaction, cardTender, handler, cardOutcome));
        hostModuleManager.sendRequest(op);
        return true;
    }

    @Override
    protected boolean handleEmvNextStep(EmvNextStep nextStep, ECLSignatureData signatureData, Transaction transaction,
                                          Tender tender, ECLEmvCardTransactionOutcome outcome,
                                          ECLTransactionProcessingListener handler) {
        // Only the Signature step is handled here. Any other step, or a missing outcome, returns
        // false so the caller goes on with its own handling.
        if (nextStep != EmvNextStep.Signature) return false;
        if (outcome != null) {
            // The outcome is marked finished before the update goes out.
            outcome.updateFinished();
            return sendEmvUpdateTransaction(transaction, tender, outcome, handler, signatureData);
        }
        return false;
    }

    private boolean sendEmvUpdateTransaction(Transaction transaction, Tender tender, ECLTransactionOutcome outcome,
                                             ECLTransactionProcessingListener handler, ECLSignatureData signatureData) {
        // With the default factory the builder already holds a fresh request id and the outcome's
        // identifier, so the outcome must not be null. Signature data is added only when present.
        RequestEmvUpdateTransaction.Builder builder = apiFactory.createRequestEmvUpdateTransactionBuilder(outcome);
        if (signatureData != null) {
            builder.setSignatureData(signatureData);
        }

        RequestEmvUpdateTransaction op = builder.build().builtObject;
        if (op == null) return false;
        String requestId = op.getRequestId();
        requestRegistry.register(requestId, new SignatureUpdateHandler(transaction, tender, handler, outcome));

        hostModuleManager.sendRequest(op);
        return true;
    }

    @Override
    protected boolean handleSignatureOnline(Transaction transaction, Tender tender,
                                            ECLTransactionProcessingListener handler, ECLSignatureData signatureData,
                                            ECLTransactionOutcome outcome) {
        // A cancelled signature returns false without sending. signatureData must be non-null,
        // because it is read before the update is sent.
        return !signatureData.isCancelled()
                && sendEmvUpdateTransaction(transaction, tender, outcome, handler, signatureData);
    }

    @Override
    boolean handleGetTokenOnline(GetTokenTransaction transaction, CardTender tender, ECLCardReaderAttributes attrs,
                                 ECLTransactionProcessingListener handler) {
        if (transaction == null || tender == null) return false;
        // Missing token generation, shopper interaction type or credential-on-file type is only
        // logged at debug level; the verification request is still sent.
        if (!tender.isGenerateToken()) defaultLogger.debug("Token generation not requested on GetTokenTransaction");
        if (tender.getShopperInteractionType() == null || tender.getCredentialOnFileType() == null)
            defaultLogger.debug("Shopper type and credential type not specified on GetTokenTransaction");

        String requestId = UUID.randomUUID().toString();
        RequestCardVerification req = new RequestCardVerification.Builder().setRequestId(requestId)
                .setCardReaderAttributes(attrs).setCardTender(tender)
                .build().builtObject;

        if (req == null) return false;
        requestRegistry.register(requestId, new CardVerificationCallback(transaction, tender, handler));
        hostModuleManager.sendRequest(req);
        return true;
    }

    @Override
    protected boolean authorizeOnline(Transaction transaction, Tender tender, ECLCardReaderAttributes attributes,
                                      ECLTransactionProcessingListener handler) {
        String requestId = UUID.randomUUID().toString();
        RequestTransaction req =
                new RequestTransaction.Builder().setRequestId(requestId).setTransaction(transaction).setTender(tender)
                        .setEclCardReaderAttributes(attributes).build().builtObject;

        if (req == null) return false;
        requestRegistry.register(req.getRequestId(), new TransactionProcessingHandler(transaction, tender, handler));
        hostModuleManager.sendRequest(req);
        return true;
    }

    @Override
    void performBinLookupAbstract(CurrencyTransaction transaction, Tender tender,
                                                            ECLTransactionProcessingListener handler,
                                                            ECLCardLookupData cardLookupData,
                                                            BinLookupCallback callback) {
        // Sends nothing and never calls the callback or handler; it only logs an error.
        processorLogger.error("createAndSendBinLookupRequest is obsolete");
    }


    @Override
    protected boolean handleBeforeAuthorization(Transaction transaction, Tender tender, ECLTransactionProcessingListener handler) {
        // Two passes: this first test uses the raw transaction and tender. If any requirement is
        // set, the same conditions are checked again through the requirement wrappers that are
        // passed to the handler.
        if (transaction.isTaxRequired() || tender.isEmvApplicationSelectionRequired()
                || tender.isTransactionPaymentTypeSelectionRequired() || tender.isTransactionAccountTypeSelectionRequired()
                || tender.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED
                || tender.requiresSpecifyingCardPresence()
                || tender.requiresSpecifyingShopperInteractionType()
                || tender.requiresAvs()) {

            BlockingTenderRequirements tenderRequirement = new BlockingTenderRequirements(tender);
            TransactionRequirementsFilter transactionRequirement = new TransactionRequirementsFilter(transaction);

            // Card data is blocked for every non-tokenized tender and also for a credit linked
            // refund even when tokenized. For example, a tokenized debit sale is not blocked.
            if (!tender.isTokenizedCard() || (transaction.getType()== ECLTransactionType.LINKED_REFUND && tender.isCreditCard())) {
                tenderRequirement.setCardDataBlocked(true);
            }

            // requiresAvs is read from the raw tender rather than the wrapper. For example, a
            // tokenized debit sale that needs only AVS passes both tests, so the handler is asked
            // for information and true is returned. The handler must be non-null whenever this
            // branch is reached.
            if (transactionRequirement.isTaxRequired() || tenderRequirement.isEmvApplicationSelectionRequired()
                    || tenderRequirement.isTransactionPaymentTypeSelectionRequired() || tenderRequirement.isTransactionAccountTypeSelectionRequired()
                    || tenderRequirement.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED
                    || tenderRequirement.requiresSpecifyingCardPresence()
                    || tenderRequirement.requiresSpecifyingShopperInteractionType()
                    || tender.requiresAvs()) {
                handler.shouldProvideInformation(transaction, tender, transactionRequirement, tenderRequirement);
                return true;
            }
        }
        return false;
    }

    protected void setLogger(CommerceLogger inLogger) {
        // A null logger falls back to the class default, and the registry is switched along with
        // the processor so both log to the same place.
        if (inLogger == null) {
            inLogger = defaultLogger;
        }
        processorLogger = inLogger;

        if (requestRegistry != null) {
            requestRegistry.setLogger(inLogger);
        }
    }

    protected void setCardReaderListener(CardReaderToTransactionListener listener) {
        cardReaderListener = listener;
    }

    @Override
    protected boolean handleBeforeRefund(BaseAccount account, Transaction refundTransaction, Tender originalTender,
                                         ECLTransactionProcessingListener listener) {
        // Surcharge eligibility is decided by SurchargeEligibilityCheck, and its result is returned
        // unchanged.
        SurchargeEligibilityCheck extraChargeEligibility = new SurchargeEligibilityCheck(account, refundTransaction, this, listener, originalTender);
        return extraChargeEligibility.startSurchargeLookup();
    }

    /**
     * Seam for creating the EMV update builder, so that a different builder setup can be supplied
     * through the second constructor.
     */
    public interface HostModuleApiFactory {
        RequestEmvUpdateTransaction.Builder createRequestEmvUpdateTransactionBuilder(ECLTransactionOutcome outcome);
    }

    private static class DefaultHostModuleApiFactory implements HostModuleApiFactory {
        @Override
        public RequestEmvUpdateTransaction.Builder createRequestEmvUpdateTransactionBuilder(ECLTransactionOutcome outcome) {
            return new RequestEmvUpdateTransaction.Builder()
                    .setRequestId(UUID.randomUUID().toString())
                    .setTransactionIdentifier(outcome.getIdentifier());
        }
    }
}
