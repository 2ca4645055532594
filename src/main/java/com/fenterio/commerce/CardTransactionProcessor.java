/*
 * Processes card sales, linked refunds and voids through the base host processor, adding a
 * surcharge eligibility lookup in front of linked refunds. Two transports are built at
 * construction, one for the surcharge advices endpoint and one for the refund surcharge advices
 * endpoint, each computing its URL from the account listener's server type when asked. A linked
 * refund whose search result carries a surcharge total first sends a credit-surcharge eligibility
 * request on the refund transport. Its callback copies the returned extra charge info onto the
 * refund and only then hands control to the base refund flow.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card transaction processor for sale, linked refund and void, with a card eligibility
 * lookup before a linked refund that carries a surcharge.
 *
 */
class CardTransactionProcessor extends AbstractHostTransactionProcessor<UnifiedGatewayHostRequestFactory> {
    private static final Logger logger = LoggerFactory.getLogger(CardTransactionProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CardTransactionProcessor.class.getName());
    /**
     * Transport for the surcharge advices endpoint; returned by getEligibilityLookupTransport.
     */
    private final Transport primaryTransport;
    /**
     * Transport for the refund surcharge advices endpoint; used only by the linked refund lookup
     * in startLinkedRefundWithSearch.
     */
    private final Transport secondaryTransport;

    /**
     * @param account  account whose listener provides the server type
     * @param listener listener for dispatch
     * @param transport primary transport
     * @param readerFactory factory for reader control
     * @param kek sensitive data passed to the request factory
     * @param dek sensitive data passed to the request factory
     */
    protected CardTransactionProcessor(
            ECLAccountInterface account,
            ECLDispatcher listener,
            Transport transport,
            Devices<ECLCardReaderInterface> readerFactory,
            ECCSensitiveDataInterface kek,
            ECCSensitiveDataInterface dek) {
        // The base class receives the account only through a weak reference; store-and-forward is
        // a no-op, and the request factory is built from the two sensitive data objects.
        super(listener,
                null,
                readerFactory,
                new WeakReference<>(account),
                transport,
                new NoOpStoreAndForward(),
                new UnifiedGatewayHostRequestFactory(kek, dek),
                defaultDigest(),
                commerceLogger);
        // The cast requires the account's listener to be an ECLUnifiedGatewayAccountListener; any
        // other listener type throws ClassCastException here, before either transport exists.
        ECLUnifiedGatewayAccountListener accountListener = ((ECLUnifiedGatewayAccountListener) account.getListener());

        // The commerce factories come from a static field; when it is null the transport gets a
        // null Base64 helper.
        CommerceFactory commerceFactories1 = ECLCommerce.commerceFactories;
        OkHttpClientFactory.PayloadType json = OkHttpClientFactory.PayloadType.JSON;
        this.primaryTransport = new Transport(
                new AccountServerInfo(account, accountListener) {
                    // The URL is computed from the server type each time getUrl is called, not
                    // fixed at construction.
                    @Override
                    public URL getUrl() throws MalformedURLException {
                        return GatewayUrls.surchargeAdvicesUrl(accountListener.getServerType());
                    }
                },
                commerceFactories1 != null ? commerceFactories1.getBase64() : null,
                json);

        CommerceFactory commerceFactories = ECLCommerce.commerceFactories;
        this.secondaryTransport = new Transport(
                new AccountServerInfo(account, accountListener) {
                    @Override
                    public URL getUrl() throws MalformedURLException {
                        // Same per-call resolution as above, but for the refund surcharge advices
                        // endpoint.
                        return GatewayUrls.refundSurchargeAdvicesUrl(accountListener.getServerType());
                    }
                },
                commerceFactories != null ? commerceFactories.getBase64() : null,
                json);
    }

    /**
     * Tender and transaction types supported by this processor
     *
     * @return card tender with sale, linked refund and void
     */
    private static TransactionFactory defaultDigest() {
        // Declares card as the only tender, with sale, linked refund and void as the transaction
        // types given to the base class.
        return new TransactionFactory(
                EnumSet.of(ECLTenderType.CARD),
                EnumSet.of(ECLTransactionType.SALE, ECLTransactionType.LINKED_REFUND, ECLTransactionType.VOID));
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transactionType) {
        // Mirrors the transaction types declared in defaultDigest; any other type gets an empty
        // set.
        switch (transactionType) {
            case SALE:
            case LINKED_REFUND:
            case VOID:
                return EnumSet.of(ECLTenderType.CARD);
            default:
                return EnumSet.noneOf(ECLTenderType.class);
        }
    }

    @Override
    public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType) {
        // Credit and debit for all three supported types; any other type gets an empty set.
        switch (transactionType) {
            case SALE:
            case LINKED_REFUND:
            case VOID:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
            default:
                return EnumSet.noneOf(ECLCardType.class);
        }
    }

    @Override
    public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType) {
        // Sale also accepts token entry and linked refund does not; void falls to the default and
        // gets an empty set of entry types.
        switch (transactionType) {
            case SALE:
                return EnumSet.of(ECLCardEntryType.SWIPE,
                        ECLCardEntryType.EMV_CONTACT,
                        ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.MANUALLY_ENTERED,
                        ECLCardEntryType.TOKEN);
            case LINKED_REFUND:
                return EnumSet.of(ECLCardEntryType.SWIPE,
                        ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT,
                        ECLCardEntryType.MANUALLY_ENTERED);
            default:
                return EnumSet.noneOf(ECLCardEntryType.class);
        }
    }

    @Override
    protected boolean handleBeforeAuthorization(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        boolean isOpportunityToInformShown;
        // The raw tender and transaction requirements are checked first; the filtered and blocking
        // views are built only when one of them is pending.
        if (transaction.isTaxRequired()
                || tender.isEmvApplicationSelectionRequired()
                || tender.isTransactionPaymentTypeSelectionRequired()
                || tender.isTransactionAccountTypeSelectionRequired()
                || tender.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED
                || tender.requiresSpecifyingCardPresence()
                || tender.requiresSpecifyingShopperInteractionType()
                || tender.requiresAvs()) {
            BlockingTenderRequirements blockingRequirements = new BlockingTenderRequirements(tender);
            TransactionRequirementsFilter filteredRequirements = new TransactionRequirementsFilter(transaction);
            // Card data is blocked for every non-tokenized card and for a credit card on a linked
            // refund, tokenized or not; a tokenized card is left open otherwise.
            if (!tender.isTokenizedCard() ||
                    ((transaction.getType() == ECLTransactionType.LINKED_REFUND) && tender.isCreditCard())) {
                blockingRequirements.setCardDataBlocked(true);
            }
            // Recomputed through the filtered and blocking views rather than the raw tender, while
            // AVS is read from the tender in both checks; for example a tokenized debit sale
            // needing only AVS still sets this true.
            isOpportunityToInformShown = filteredRequirements.isTaxRequired()
                    || blockingRequirements.isEmvApplicationSelectionRequired()
                    || blockingRequirements.isTransactionPaymentTypeSelectionRequired()
                    || blockingRequirements.isTransactionAccountTypeSelectionRequired()
                    || blockingRequirements.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED
                    || blockingRequirements.requiresSpecifyingCardPresence()
                    || blockingRequirements.requiresSpecifyingShopperInteractionType()
                    || tender.requiresAvs();
            if (isOpportunityToInformShown) {
                listener.shouldProvideInformation(transaction, tender, filteredRequirements, blockingRequirements);
            }
        } else {
            isOpportunityToInformShown = false;
        }
        // True only when shouldProvideInformation was called; false when nothing was pending or
        // the views cleared every requirement.
        return isOpportunityToInformShown;
    }

    @Override
    protected HostTransactionRetrieval startTransactionRequest(Transaction transaction, HostTransactionRequest hostRequest, TenderEventListener tenderListener) {
        HostTransactionRetrieval task;
        // The choice depends only on the transaction's class: a LinkedRefundTransaction, as passed
        // by the refund lookup below, gets the refund-specific operation, and every other
        // transaction gets the general surcharge lookup.
        if (transaction instanceof LinkedRefundTransaction) {
            task =  new LinkedRefundSurchargeLookupOperation<>(hostRequest, tenderListener);
        } else {
            task = new SurchargeLookupOperation<>(hostRequest, tenderListener);
        }
        return task;
    }

    @Override
    protected ECCTransportReceiver<UnifiedGatewayBaseTransactionRequest> createTransactionReceiver(ECLTransactionProcessingListener receiver,
                                                                                          HostTransactionRequest request,
                                                                                          ECLTransactionInterface iTransaction,
                                                                                          ECLTenderInterface iTender,
                                                                                          ECLCardReaderAttributes readerAttributes) {
        // The host request and reader attributes are not passed on; only the listener, transaction
        // and tender reach the receiver.
        return new TransactionTransportReceiver<>(receiver, iTransaction, iTender);
    }

    /**
     * Override to choose primary endpoint
     *
     * @return primary transport
     */
    @Override
    protected Transport getEligibilityLookupTransport() {
        // The linked refund lookup in startLinkedRefundWithSearch does not use this; it executes
        // on secondaryTransport.
        return primaryTransport;
    }

    /**
     * Post-process required for refund with surcharge eligibility support.
     * <p>
     * There will be an extra eligibility call to find cards extra charge info.
     *
     * @param context       transaction context
     * @param search        search result
     * @param refundRequest refund request
     * @param tender        refund tender
     * @param listener      call back listener
     */
    @Override
    protected void startLinkedRefundWithSearch(BaseAccount context,
                                               final ECLTransactionSearchResult search,
                                               final LinkedRefundTransaction refundRequest,
                                               final Tender tender,
                                               final ECLTransactionProcessingListener listener) {

        // A null surcharge total skips the lookup and goes straight to the base refund flow; any
        // non-null total, including zero, triggers it.
        if (search.getTotalSurchargeAmount() != null) {
            //lookup and copy results
            try {
                // Only the credit surcharge lookup is requested.
                HostTransactionRequest pbsRequest = requestFactory.buildEligibilityRequest(
                        refundRequest,
                        tender,
                        EnumSet.of(ECLCardEligibilityLookupType.CREDIT_SURCHARGE), null);
                // A null request fails the refund with ECLTransactionFailure, and the base refund
                // flow is never started.
                if (pbsRequest != null) {
                    TenderEventRelay tenderListener = new TenderEventRelay(tender);
                    // The eligibility callback, not this method, continues the refund, so the base
                    // refund flow starts only after the lookup answers.
                    tenderListener.setEligibilityListener(createBinLookupCallback(context, search, listener, refundRequest, tender));
                    // Runs on the refund surcharge advices transport, not the one returned by
                    // getEligibilityLookupTransport.
                    startTransactionRequest(refundRequest, pbsRequest, tenderListener).execute(secondaryTransport);
                } else {
                    processorLogger.error("failed to create ExtraLookupRequest for linked refund");
                    listener.transactionDidFail(refundRequest, tender,
                            Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
                }
            } catch (Exception e) {
                // Any exception from building or starting the lookup goes to handleException, and
                // the refund does not continue here.
                handleException(e, refundRequest, tender, listener);
            }
        } else {
            continueRefundProcessing(context, search, refundRequest, tender, listener);
        }
    }

    /**
     * Callback for Extra-charge bin lookup
     *
     * @param context  transaction account context
     * @param search   original refund search
     * @param listener event listener
     * @param refund   transaction
     * @param tender   refund tender
     * @return callback handler after lookup
     */
    private CardEligibilityListener createBinLookupCallback(final BaseAccount context,
                                                            final ECLTransactionSearchResult search,
                                                            final ECLTransactionProcessingListener listener,
                                                            final LinkedRefundTransaction refund,
                                                            final Tender tender) {
        // On success the refund carries the looked-up extra charge info into the base refund flow;
        // on error the refund fails with that single error and goes no further.
        return new CardEligibilityListener() {
            @Override
            public void onEligibility(ECLCardEligibilityInfo eligibility) {
                listener.transactionProgress(ECLTransactionProgress.BIN_LOOKUP_COMPLETED, refund, tender);
                // Progress is reported first, then the info is wrapped onto the refund so the base
                // refund flow sees the surcharge data.
                refund.setExtraChargeInfo(new ECLExtraChargeInfo(eligibility.getExtraChargeInfo()));
                continueRefundProcessing(context, search, refund, tender, listener);
            }

            @Override
            public void onError(ECCError error) {
                listener.transactionDidFail(refund, tender, Collections.singletonList(error));
            }
        };
    }

    protected void setSensitiveData(ECCSensitiveDataInterface kek, ECCSensitiveDataInterface dek) {
        // Replaces the key pair on the shared request factory, so requests it builds after this
        // call use the new pair.
        requestFactory.setSensitiveData(kek, dek);
    }

    private void continueRefundProcessing(final BaseAccount context,
                                      final ECLTransactionSearchResult search,
                                      final LinkedRefundTransaction refund,
                                      final Tender tender,
                                      final ECLTransactionProcessingListener listener) {
        // Calls the base implementation directly; going through the override would rerun the
        // lookup, because the search still carries a surcharge total, and loop.
        super.startLinkedRefundWithSearch(context, search, refund, tender, listener);
    }

    @Override
    protected HostTransactionRequest customizeRequest(HostTransactionRequest hostRequest, Transaction intent, Tender tender, ECLCardReaderAttributes readerAttributes) {
        return null;
    }

    @Override
    protected HostTransactionRetrieval startRequest(HostTransactionRequest hostRequest, TenderEventListener tenderListener) {
        return null;
    }

    @Override
    boolean handleGetTokenOnline(GetTokenTransaction intent, CardTender tender, ECLCardReaderAttributes readerAttributes, ECLTransactionProcessingListener listener) {
        return false;
    }
}
