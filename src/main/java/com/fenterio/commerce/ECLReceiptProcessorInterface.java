package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.File;
import java.util.List;

/**
 * Provides consumers of the Commerce Suite the ability to print transaction
 * receipts and output to different types of destinations like emails and mobile
 * phones via SMS messages.
 */
public interface ECLReceiptProcessorInterface {

    /**
     * Create a receipt based on a current transaction completed by the account
     * 
     * <p>
     * This creates a receipt for a transaction that was just completed
     * </p>
     * 
     * @param transaction
     *            The current transaction from which to create a receipt
     * 
     * @param tender
     *            Tender that was used to complete transaction
     * 
     * @param outcome
     *            Outcome that resulted after the transaction has completed
     * 
     * @param merchantInfo
     *            Merchant information to be used for the creation of the
     *            receipt. 
     * 
     * @return A receipt instance that can be further printed, emailed, or
     *         texted
     */
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                           ECLTransactionOutcome outcome, ECLAccountInformation merchantInfo);

   /**
    * Create a receipt based on a previous completed transaction
    * 
    * <p>
    * This creates a receipt for a historical transaction that was previously
    * performed
    * </p>
    *
    * @param transaction
    *            Transaction to be used to generate the receipt
    * 
    * @return A receipt instance that can be further printed, emailed, or
    *         texted
    */
    ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult transaction);

    /**
     * Print a receipt
     * 
     * @param receipt
     *            Receipt to be printed
     * @param printerToUse
     *            An instance of the printer that will be used to print the
     *            receipt
     * @param listener
     *            Listener to be notified on the result of
     *            the operation
     * 
     */
    void printReceipt(ECLReceiptInterface receipt, ECLPrinterInterface printerToUse, ECLReceiptProcessingListener listener);

    /**
     * Saves the receipt to a file.
     *
     * @param receipt
     *            Receipt to be saved.
     * @param listener
     *            A listener to be notified of the operation's success or
     *            failure
     * @param file
     *            The path and name to the file to be saved.
     *
     */
    void saveReceiptToFile(ECLReceiptInterface receipt, ECLReceiptProcessingListener listener, File file);

    /**
     * Generate a receipt text message
     * 
     * <p>
     * Generates a text receipt from the provided receipt.
     * </p>
     * 
     * @param receipt
     *            Receipt to be generated
     * @param listener
     *            An instance to be notified of the operation's success or
     *            failure
     *
     */
    void generateReceiptText(ECLReceiptInterface receipt, ECLReceiptContentListener listener);

    /**
     * Email receipt to the provided address
     * 
     * @param receipt
     *            Receipt to be emailed
     * @param emailAddress
     *            Address to where email is sent
     * @param listener
     *            Receipt processing listener to be notified of the operation's
     *            success or failure
     *
     */
    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, ECLReceiptProcessingListener listener);

    /**
     * Email receipt to the provided address
     * 
     * @param receipt
     *            Receipt to be emailed
     * @param emailAddress
     *            Address to where email is sent
     * @param asHtml
     *            Whether the receipt should be emailed as HTML (<code>true</code>) or
     *            plain-text (<code>false</code>)
     * @param listener
     *            Receipt processing listener to be notified of the operation's
     *            success or failure
     * 
     */
    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, boolean asHtml, ECLReceiptProcessingListener listener);

    /**
     * Send a text message of the receipt to the provided phone number
     * 
     * @param receipt
     *            Receipt to be sent as a text message
     * @param phoneNumber
     *            Phone number to where text message is sent
     * @param listener
     *            Receipt processing listener to be notified of the operation's
     *            success or failure
     *
     */
    void smsReceipt(ECLReceiptInterface receipt, String phoneNumber, ECLReceiptProcessingListener listener);

    /**
     * Returns the supported receipt outputs for a historical transaction
     * 
     * @return A list of {@link ECLReceiptOutputType} supported for historical
     *         transactions
     *
     */
    List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction();

    /**
     * Returns the supported receipt outputs for a current transaction
     * 
     * @return A list of {@link ECLReceiptOutputType} supported for current
     *         transaction
     *
     */
    List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction();

    /**
     * Create a receipt based on a previous completed transaction
     * 
     * <p>
     * This creates a receipt for a historical transaction that was previously
     * performed
     * </p>
     * 
     * @param transaction
     *            Transaction to be used to generate the receipt
     * 
     * @param requestedBy
     *            The entity the receipt is required by
     * 
     * @param languageInformation
     *            The preferred language to be printed on the receipt.
     * 
     * @return A receipt instance that can be further printed, emailed, or
     *         texted
     */
    @SupportedSince(Version = "5.3.0")
    ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult transaction, ECLReceiptRequestor requestedBy,
                                                              ECLLanguageInformation languageInformation);

    /**
     * Create a receipt based on a current transaction completed by the account
     * 
     * <p>
     * This creates a receipt for a transaction that was just completed
     * </p>
     *
     * @param transaction
     *            The current transaction from which to create a receipt
     * 
     * @param tender
     *            Tender that was used to complete transaction
     * 
     * @param outcome
     *            Outcome that resulted after the transaction has completed
     * 
     * @param merchantInfo
     *            Merchant information to be used for the creation of the
     *            receipt.
     * 
     * @param requestedBy
     *            The entity the receipt is required by
     * 
     * @param languageInformation
     *            The preferred language to be printed on the receipt.
     * 
     * @return A receipt instance that can be further printed, emailed, or
     *         texted
     */
    @SupportedSince(Version = "5.3.0")
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                           ECLTransactionOutcome outcome, ECLAccountInformation merchantInfo,
                                                           ECLReceiptRequestor requestedBy, ECLLanguageInformation languageInformation);
}
