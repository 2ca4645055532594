/*
 * Emails receipts for a held account. prvEmailReceipt starts a worker thread that checks the
 * receipt can supply a transaction identifier and fetches credentials and terminal configuration
 * from the account. It then builds an EmailReceiptRequest and hands it to an EmailReceiptSender
 * along with the stored transport. Every failure is reported to the listener as an EMAIL output
 * failure from that worker thread, not from the caller's thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmailReceiptProcessor extends ReceiptProcessor {
    private static final Logger logger = LoggerFactory.getLogger(EmailReceiptProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EmailReceiptProcessor.class.getName());
    /**
     * Transport passed to each EmailReceiptSender; it is set only in the constructor.
     */
    private Transport transport;

    public EmailReceiptProcessor(ECLDispatcher dispatcher,
                                 Account bc,
                                 Transport transport) {
        super(dispatcher, bc);
        this.transport = transport;
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
        // Returns the same list as supportedOutputsForHistoricalTransaction, so a receipt can be
        // sent the same ways whether the transaction is current or historical.
        return Arrays.asList(ECLReceiptOutputType.PRINTER,
                             ECLReceiptOutputType.EMAIL,
                             ECLReceiptOutputType.FILE);
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
        return Arrays.asList(ECLReceiptOutputType.PRINTER,
                             ECLReceiptOutputType.EMAIL,
                             ECLReceiptOutputType.FILE);
    }

    /**
     * Returns null when the account reference no longer yields an account, which prvEmailReceipt
     * reports as invalid credentials.
     */
    private MerchantCredentials getConnection() {
        ConvergeAccountSetup bc = (ConvergeAccountSetup) account.get();
        if (null == bc) {
            return null;
        }

        return bc.getRequestCredentials();
    }

    /**
     * Returns null in the same case; prvEmailReceipt maps that to an invalid terminal
     * configuration error.
     */
    private ECLTerminalConfiguration getTerminalConfiguration() {
        Account bc = (ConvergeAccountSetup) account.get();
        if (null != bc) {
            return bc.getTerminalConfiguration();
        }

        return null;
    }

    @Override
    protected void prvEmailReceipt(
            BaseReceipt receipt,
            String emailAddress,
            boolean updateForSubscriptionTransaction,
            ECLReceiptProcessingListener listener) {

        commerceLogger.trace("send receipt via email: {}", receipt);

        // Send the receipt on a worker thread.
        Thread workerThread = new Thread(() -> {
            if (receipt instanceof ReceiptInfoProvider) {
                ReceiptInfoProvider info = (ReceiptInfoProvider) receipt;

                // Credentials are checked before the terminal configuration, so when the account
                // is gone the listener sees the credentials error, not the configuration one.
                MerchantCredentials connectionInfo = getConnection();
                if (connectionInfo == null) {
                    listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                            new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidCredentials));
                    return;
                }

                ECLTerminalConfiguration termConfig = getTerminalConfiguration();
                if (termConfig == null) {
                    listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                            new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration));
                    return;
                }

                EmailReceiptRequest emailReceiptRequest = new EmailReceiptRequest(termConfig, connectionInfo,
                    emailAddress, info.getTransactionIdentifier());

                // Only subscription-related sends ask the request to also update the customer
                // email address stored with the transaction.
                if (updateForSubscriptionTransaction) {
                    emailReceiptRequest.updateCustomerEmailAddressStoredInTransaction(true);
                }
                EmailReceiptSender sender = new EmailReceiptSender(emailReceiptRequest, listener);
                sender.sendReceipt(transport, receipt);
            } else {
                // Only receipts implementing ReceiptInfoProvider can be emailed.
                listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                        new ECLCommerceError(
                                ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
            }
        });

        // Returns at once; the outcome reaches the caller only through the listener.
        workerThread.start();
    }
}
