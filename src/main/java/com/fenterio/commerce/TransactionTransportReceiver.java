/*
 * Routes the outcome of a gateway transaction request to a processing listener, together with the
 * transaction and tender this receiver was built with. When a request finishes, processRequestDone
 * first lets the request finish its own work, then either reports failure or hands notification to
 * the request, depending on the request error, a missing response, or server failures listed in
 * the response. Progress updates and requests that were never issued are passed straight on. With
 * no listener set, failure reports are dropped, while notifications through the request still run.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

class TransactionTransportReceiver<TransactionRequest extends UnifiedGatewayBaseTransactionRequest> extends UnifiedGatewayTransportReceiverBase {

    private static final org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger(TransactionTransportReceiver.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, TransactionTransportReceiver.class.getName());
    private final ECLTransactionProcessingListener listener;
    private final ECLTransactionInterface transactionInterface;
    private final ECLTenderInterface tenderInterface;

    @Override
    public void requestDone(TransportRequest request) {
        // The cast requires every request passed here to be a
        // UnifiedGatewayBaseTransactionRequest.
        processRequestDone((UnifiedGatewayBaseTransactionRequest) request);
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError ece) {
        handleRequestNotIssued((TransactionRequest) request, ece);
    }

    TransactionTransportReceiver(ECLTransactionProcessingListener listener,
                                 ECLTransactionInterface transactionInterface,
                                 ECLTenderInterface tenderInterface) {
        this(listener, "UnifiedGatewayTransactionTransportReceiver", transactionInterface, tenderInterface, commerceLogger);
    }

    TransactionTransportReceiver(String componentName, ECLTransactionProcessingListener listener) {
        this(listener, componentName, null, null, commerceLogger);
    }

    /**
     * Transaction and tender may be null; they are passed unchanged to every listener callback.
     */
    TransactionTransportReceiver(ECLTransactionProcessingListener listener, String componentName,
                                 ECLTransactionInterface ect,
                                 ECLTenderInterface tenderInterface,
                                 CommerceLogger cl) {
        super(null, componentName, cl);
        this.listener = listener;
        this.transactionInterface = ect;
        this.tenderInterface = tenderInterface;
    }

    @Override
    public void progress(ECLTransactionProgress p) {
        if (listener != null) {
            listener.transactionProgress(p, transactionInterface, tenderInterface);
        }
    }

    public void processRequestDone(UnifiedGatewayBaseTransactionRequest request) {
        // Runs before the error is read, so anything the request records while finishing is
        // included in getError.
        request.uponRequestDone();
        ECCError requestError = request.getError();

        if (requestError != null) {
            logger.info("requestDone: error {}", requestError.getDebugDescription());
            if (listener != null) {
                listener.transactionDidFail(transactionInterface, tenderInterface, Collections.singletonList(requestError));
            }
        } else {
            PaymentTransaction checkedOutPayment = request.getTransactionResponse();
            if (checkedOutPayment == null) {
                // A null checkedOutPayment means that the request failed at the transport or server level.
                logger.info("requestDone: failure from transport or server");

                // Requests that accept an empty body, such as the signature download, report
                // through their own notification instead of failing.
                if (request.shouldHandleEmptyOrNullTransactionResponse()) {
                    request.notifyListener(listener, transactionInterface, tenderInterface);
                    return;
                }

                if (listener != null) {
                    listener.transactionDidFail(transactionInterface, tenderInterface, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad)));
                }
            } else if (checkedOutPayment.getFailures() != null && checkedOutPayment.getFailures().length > 0) {
                // This checkedOutPayment has failure(s).
                logger.info("requestDone: failure from server");
                if (listener != null) {
                    List<ECCError> errors = new ArrayList<>();

                    // Failures with a null code are skipped; each coded failure adds its mapped
                    // commerce error.
                    for (UnifiedGatewayFailureObject failure : checkedOutPayment.getFailures()) {
                        if (failure != null && failure.getCode() != null) {
                            logger.info("requestDone: failure from server: " + failure.getCode());
                            errors.add(new ECLCommerceError(failure.getCode().getCommerceErrorCode()));
                            // One code that is not treated as a failure turns the whole response
                            // into a normal notification at once, even when earlier errors were
                            // collected, e.g. a hard failure followed by a soft one notifies and
                            // drops the hard one's error.
                            if (!failure.getCode().isToTreatAsFailure()) {
                                request.notifyListener(listener, transactionInterface, tenderInterface);
                                return;
                            }
                        }
                    }
                    // If no failure had a code, a single internal server error is reported instead
                    // of an empty list.
                    listener.transactionDidFail(transactionInterface, tenderInterface, errors.size() <= 0 ? Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLInternalServerError)) : errors);
                }
            } else {
                // No error, a response and no failures: the request itself decides what the
                // listener is told.
                request.notifyListener(listener, transactionInterface, tenderInterface);
            }
        }
    }

    public void handleRequestNotIssued(TransactionRequest request, ECCError error) {
        logger.info("{} :requestNotIssued", componentName);
        if (listener != null) {
            listener.transactionDidFail(transactionInterface, tenderInterface, Collections.singletonList(error));
        }
    }

    CommerceLogger getLogger() {
        return logger;
    }

    void setLogger(CommerceLogger cl) {
        // Null restores this class's default logger rather than leaving the field null.
        logger = (cl == null) ? commerceLogger : cl;
    }
}
