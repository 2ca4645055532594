/*
 * Sends receipts by email for a Unified Gateway account. prvEmailReceipt checks the address and
 * the shared commerce factories on the calling thread. It then posts a job to the dispatcher queue
 * that builds a POST/JSON Transport aimed at the email-receipt URL of the receipt's transaction
 * and issues the request. Each outcome reaches the optional ECLReceiptProcessingListener as
 * receiptDidSucceed or as receiptDidFail with ECLTransactionReceiptNotSent. Printer and email are
 * the outputs offered for both current and historical transactions.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifiedGatewayReceiptProcessor extends ReceiptProcessor {
    final private static Logger slf4jLogger = LoggerFactory.getLogger(UnifiedGatewayReceiptProcessor.class);
    final private static CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger, UnifiedGatewayReceiptProcessor.class.getName());

    /**
     * Never null, because setLogger falls back to defaultLogger, so every log call below can skip
     * a null check.
     */
    CommerceLogger logger5 = defaultLogger;
    void setLogger(final CommerceLogger logger) {
        this.logger5 = logger == null ? defaultLogger : logger;
    }

    /**
     * Supplies the server type used to build the receipt URL, and is passed into the
     * AccountServerInfo created for each email request.
     */
    final ECLUnifiedGatewayAccountListener accountListener;

    public UnifiedGatewayReceiptProcessor(ECLDispatcher queue, Account account, ECLUnifiedGatewayAccountListener accountListener) {
        super(queue, account);
        this.accountListener = accountListener;
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
        // Returns a new fixed-size list on each call, so callers cannot add to it.
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL);
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL);
    }

    @Override
    protected void prvEmailReceipt(BaseReceipt receipt, String email, boolean isCurrentReceipt, ECLReceiptProcessingListener listener) {
        logger5.trace("send receipt via email: {}", receipt);
        // Validation failures are reported to the listener on the caller's thread before this
        // method returns, while all later outcomes come from the queued job.
        if (ECLStringUtil.isNullOrEmpty(email, true)) {
            logger5.error("send receipt via email: no email address provided");
            if (listener != null) {
                listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
            }
            return;
        }
        // Checked here because the queued job reads commerceFactories.getBase64() when it builds
        // the Transport, so a missing factory is reported before anything is queued.
        if (null == ECLCommerce.commerceFactories) {
            logger5.error("commerceFactories is null");
            if (listener != null) {
                listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
            }
            return;
        }
        // All network work runs on the dispatcher queue, so this method can return before the
        // request is sent.
        queue.postRunnable(() -> {
            // The account must hold a UnifiedGatewayAccount. getUrl is overridden so this request
            // goes to the email-receipt endpoint for this receipt's transaction instead of
            // whatever AccountServerInfo would return.
            final AccountServerInfo accountInfo = new AccountServerInfo((UnifiedGatewayAccount)account.get(), accountListener) {
                @Override
                public URL getUrl() throws MalformedURLException {
                    // The receipt must implement ReceiptInfoProvider, and its transaction
                    // identifier picks which transaction's receipt is emailed.
                    return GatewayUrls.transactionEmailReceiptRequestsUrl(accountListener.getServerType(),
                        ((ReceiptInfoProvider) receipt).getTransactionIdentifier());
                }
            };
            Transport transport = new Transport(accountInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.RequestType.POST, OkHttpClientFactory.PayloadType.JSON);
            final UnifiedGatewayEmailReceiptRequest req = new UnifiedGatewayEmailReceiptRequest(email.trim());
            try {
                // A false return means the request was never issued and is reported as a failure.
                // Once the request is issued, its outcome arrives through the receiver built here.
                if (!transport.issueRequest(
                        req,
                        new EmailReceiptTransportReceiver(
                                new TransactionListenerAdapter(
                                        new ECLGeneralOperationListener() {
                                            @Override
                                            public void started(ECLTransactionProgress status) {

                                            }

                                            @Override
                                            public void progress(ECLTransactionProgress status) {

                                            }

                                            @Override
                                            public void completed(boolean success, ECLTransactionProgress status, ECCError error) {
                                                // completed ignores its success flag and always
                                                // reports failure. Success is reported only through
                                                // the transactionDidComplete override below.
                                                logger5.error("failed to send email receipt");
                                                if (listener != null) {
                                                    listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                                                }
                                            }
                                        }, logger5, "email receipt failed", ECLTransactionProgress.EMAIL_RECEIPT_COMPLETED) {

                                    @Override
                                    public void transactionDidComplete(ECLTransactionInterface transaction,
                                            ECLTenderInterface tender, ECLTransactionOutcome result) {
                                        logger.info("successfully to send email receipt");
                                        if (listener != null) {
                                            listener.receiptDidSucceed(receipt, ECLReceiptOutputType.EMAIL);
                                        }
                                    }
                                })
                        , ClientHeaderProvider.getHttpHeaders(null, null))) {
                    logger5.error("can not send email receipt request");
                    if (listener != null) {
                        listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while building or issuing the request becomes the same
                // ReceiptNotSent failure for the listener.
                logger5.error("exception occurs when sending email receipt request");
                if (listener != null) {
                    listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                }
            }

        });
    }
}
