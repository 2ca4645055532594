/*
 * Turns transaction steps into host requests built by the request factory and sends them over one
 * transport. The steps are online authorization, EMV outcome follow-ups, signature completion, and
 * BIN and eligibility lookups. Authorization, EMV and signature paths pair each request with a
 * receiver from the subclass hook createTransactionReceiver and send it through sendRequest and
 * issueRequest, which report a failed send to that receiver instead of throwing. Lookup paths wrap
 * the callback in a TenderEventRelay, get a retrieval from a subclass hook and execute it on a
 * transport. The boolean methods return false only when no request was built; exceptions from
 * authorization and eligibility lookup go to handleException and still return true.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Base class for host-processed transaction processing.
 *
 * @param <RequestFactory> Type that builds the host requests
 */
abstract class AbstractHostTransactionProcessor<RequestFactory extends HostTransactionRequestBuilder> extends OfflineAwareTransactionProcessor {
    /**
     * Builds every request these paths send; most paths treat a null result as "nothing to send"
     * and return false.
     */
    protected final RequestFactory requestFactory;
    /**
     * Used by sendRequest and BIN lookups; eligibility lookups reach it through
     * getEligibilityLookupTransport, which subclasses may override.
     */
    protected final Transport transport;

    /**
     * Only the transport and request factory are kept here; every other argument goes to the
     * offline-aware base class.
     */
    protected AbstractHostTransactionProcessor(ECLDispatcher dispatcher,
                                               TransactionValidator transactionValidator,
                                               Devices<ECLCardReaderInterface> cardReaderList,
                                               WeakReference<ECLAccountInterface> account,
                                               Transport transport,
                                               StoreAndForwardWrapper storeAndForward,
                                               RequestFactory requestFactory,
                                               TransactionFactory transactionFactory,
                                               CommerceLogger rootLogger) {
        super(dispatcher, transactionValidator, cardReaderList, account, storeAndForward, transactionFactory, rootLogger);

        this.requestFactory = requestFactory;
        this.transport = transport;
    }

    /**
     * Credentials exist only on the concrete Transaction type; any other implementation, or null
     * (instanceof is false for null), yields null, which is passed to the factory builders as is.
     */
    private DataDigest getHostTransactionData(ECLTransactionInterface transactionInterface) {
        if (transactionInterface instanceof Transaction) {
            return ((Transaction) transactionInterface).getCredentials();
        }

        return null;
    }

    @Override
    protected boolean completeEmvOnline(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface,
                                        ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener transactionListener) {
        HostTransactionRequest request = requestFactory.buildEmvOutcomeRequest(getHostTransactionData(transactionInterface), outcome);
        // With no request, no receiver is created and nothing is sent; false tells the caller the
        // online completion did not start.
        if (request == null) {
            return false;
        }
        // Follow-up requests carry no card reader attributes, so null is passed for them here and
        // in the other follow-up paths.
        ECCTransportReceiver receiver = this.createReceiver(transactionListener, request, transactionInterface, tenderInterface, null);
        sendRequest(request, receiver);
        return true;
    }

    @Override
    protected boolean handleEmvNextStep(EmvNextStep lastStep, ECLSignatureData signatureData, Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener transactionListener) {
        HostTransactionRequest request;

        // After a signature step the signature data goes with the outcome; every other last step
        // builds a fallback outcome request without it.
        if (lastStep == EmvNextStep.Signature) {
            request = requestFactory.buildEmvSignedOutcomeRequest(getHostTransactionData(transaction), signatureData, outcome);
        } else {
            request = requestFactory.buildEmvOutcomeFallbackRequest(getHostTransactionData(transaction), outcome);
        }

        // Unlike completeEmvOnline, this path sends whatever the factory returned and reports true
        // in every case.
        ECCTransportReceiver receiver = createReceiver(transactionListener, request, transaction, tender, null);
        sendRequest(request, receiver);
        return true;
    }

    @Override
    protected boolean authorizeOnline(Transaction transaction, Tender tender,
                                      ECLCardReaderAttributes cardReaderAttributes,
                                      ECLTransactionProcessingListener transactionListener) {
        try {
            HostTransactionRequest request = requestFactory.buildRequest(transaction, tender, cardReaderAttributes);
            // Only extension-created transactions go through the subclass hook; a null from the
            // hook keeps the factory's request.
            if (transaction.isCreatedByExtension()) {
                HostTransactionRequest newRequest = customizeRequest(request, transaction, tender, cardReaderAttributes);
                if (newRequest != null) {
                    request = newRequest;
                }
            }

            // Checked after customization, so a non-null request from customizeRequest can replace
            // a null factory request; false only when neither produced one.
            if (request == null) {
                return false;
            }

            request.setWasOfflineTransaction(this.getTransactionTypes());

            ECCTransportReceiver receiver = this.createReceiver(transactionListener, request, transaction, tender, cardReaderAttributes);
            sendRequest(request, receiver);
        } catch (Exception ex) {
            handleException(ex, transaction, tender, transactionListener);
        }

        return true;
    }

    /**
     * Thin private wrapper, so every path here gets its receiver from the same subclass hook.
     */
    private ECCTransportReceiver createReceiver(ECLTransactionProcessingListener transactionListener,
                                                HostTransactionRequest request, ECLTransactionInterface transactionInterface,
                                                ECLTenderInterface tenderInterface,
                                                ECLCardReaderAttributes cardReaderAttributes) {
        return createTransactionReceiver(transactionListener, request, transactionInterface, tenderInterface, cardReaderAttributes);
    }

    /**
     * Default gives eligibility lookups the same transport as everything else; a subclass can
     * return a different one.
     */
    protected Transport getEligibilityLookupTransport() {
        return this.transport;
    }

    /**
     * Create transaction receiver for a host request.  Caller is responsible for issuing the request
     */
    protected abstract ECCTransportReceiver createTransactionReceiver(ECLTransactionProcessingListener transactionListener,
                                                                      HostTransactionRequest request, ECLTransactionInterface transactionInterface,
                                                                      ECLTenderInterface tenderInterface,
                                                                      ECLCardReaderAttributes cardReaderAttributes);

    /**
     * Reads the field and delegates, so an override of issueRequest can change how a request is
     * sent without touching the callers above.
     */
    protected void sendRequest(HostTransactionRequest request, ECCTransportReceiver receiver) {
        Transport transport = this.transport;

        this.issueRequest(transport, request, receiver);
    }

    /**
     * The request supplies its own relative path and headers. A false return from the transport
     * reports ECLTransactionRequestBad to the receiver, and any exception reports
     * ECLTransactionFailure, so callers never see an exception from the send.
     */
    protected void issueRequest(Transport transport, HostTransactionRequest request, ECCTransportReceiver receiver) {

        try {
            if (!transport.issueRequest(request, receiver,
                    request.getRelativeUrlPathForTransport(),
                    request.getHttpHeaders(), null)) {
                receiver.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            }
        } catch (Exception e) {
            receiver.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
        }
    }

    /**
     * Called from authorizeOnline only for extension-created transactions; returning null keeps
     * the request passed in.
     */
    protected abstract HostTransactionRequest customizeRequest(HostTransactionRequest request,
                                                               Transaction transaction,
                                                               Tender tender,
                                                               ECLCardReaderAttributes cardReaderAttributes);

    /**
     * The relay wraps the tender and carries the BIN lookup callback. BIN_LOOKUP_STARTED is
     * reported after the retrieval is created and before it executes, and any exception is routed
     * to handleException.
     */
    @Override
    void performBinLookupAbstract(CurrencyTransaction transaction, Tender tender, ECLTransactionProcessingListener transactionListener, ECLCardLookupData cardData, BinLookupCallback callback) {
        try {
            HostTransactionRequest request = requestFactory.buildCardLookupRequest(transaction, cardData);
            TenderEventRelay relay = new TenderEventRelay(tender);
            relay.setBinLookupListener(callback);

            HostTransactionRetrieval retrieval = this.startRequest(request, relay);

            transactionListener.transactionProgress(ECLTransactionProgress.BIN_LOOKUP_STARTED, transaction, tender);

            // BIN lookups always use the shared transport, not getEligibilityLookupTransport.
            retrieval.execute(transport);

        } catch (Exception ex) {
            handleException(ex, transaction, tender, transactionListener);
        }
    }

    protected abstract HostTransactionRetrieval startRequest(HostTransactionRequest request,
                                                            TenderEventListener relay);

    @Override
    protected boolean performCardLookupAbstract(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionListener, ECLCardEligibilityLookupData cardData, ECLTransactionSearchResult result, EnumSet<ECLCardEligibilityLookupType> lookupType, CardEligibilityListener callback) {
        try {
            HostTransactionRequest request = requestFactory.buildEligibilityRequest(transaction, tender, lookupType, cardData);
            // Returning before the relay is built means the callback is never attached or invoked
            // when no request exists.
            if (request == null) {
                return false;
            }
            TenderEventRelay relay = new TenderEventRelay(tender);
            relay.setEligibilityListener(callback);

            // Unlike BIN lookup, the retrieval hook also receives the transaction.
            HostTransactionRetrieval retrieval = this.startTransactionRequest(transaction, request, relay);

            retrieval.execute(this.getEligibilityLookupTransport());

        } catch (Exception ex) {
            handleException(ex, transaction, tender, transactionListener);
        }

        return true;
    }

    protected abstract HostTransactionRetrieval startTransactionRequest(Transaction transaction, HostTransactionRequest request,
                                                         TenderEventListener relay);

    @Override
    protected boolean handleSignatureOnline(Transaction transaction, Tender tender,
                                            ECLTransactionProcessingListener transactionListener,
                                            ECLSignatureData signaturePhoto,
                                            ECLTransactionOutcome finalOutcome) {

        // A cancelled signature is sent as null, so the request carries the outcome without
        // signature data; signaturePhoto itself must be non-null because isCancelled is called on
        // it.
        HostTransactionRequest request = requestFactory.buildSignedOutcomeRequest(getHostTransactionData(transaction), signaturePhoto.isCancelled() ? null : signaturePhoto, finalOutcome);
        if (request != null) {
            ECCTransportReceiver receiver = this.createReceiver(transactionListener, request, transaction, tender, null);
            sendRequest(request, receiver);

            return true;
        }

        return false;
    }
}
