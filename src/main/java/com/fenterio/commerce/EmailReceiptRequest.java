package com.fenterio.commerce;

/**
 * Email Receipt request
 *
 * Contains the data necessary to send the email receipt to the gateway
 */
class EmailReceiptRequest extends AbstractTransactionRequest {

    /**
     * The email address to send the receipt to.
     */
    public String ssl_email;

    /**
     * An indicator denoting whether or not to store the email address on the ECLTransaction record.
     */
    public String ssl_update_email;

    /**
     * The ECLTransaction ID of the payment for which the receipt should be sent.
     */
    public String ssl_txn_id;

    /**
     * A flag indicating whether or not to send the receipt to the customer specified email address.
     */
    public String ssl_do_customer_email;

    /**
     * An indicator denoting whether or not to send the receipt to the merchant.
     */
    public String ssl_do_merchant_email;

    /**
     * Creates the request and initializes the ssl_email field with the required data.
     * @param ssl_email The email to which the receipt should be sent.
     * @param ssl_txn_id The ECLTransaction ID of the payment for which the receipt should be sent.
     */
    public EmailReceiptRequest(ECLTerminalConfiguration terminalConfiguration,
                               MerchantCredentials merchantCredentials,
                               String ssl_email, String ssl_txn_id) {
        super(terminalConfiguration, merchantCredentials, ConvergeTransactionType.EMAILRECEIPT);
        // ssl_email must not be null, since it is trimmed here.
        this.ssl_email = ssl_email.trim();
        this.ssl_txn_id = ssl_txn_id;
        // By default only the customer gets the receipt; these flags use "T"/"F".
        this.ssl_do_customer_email = "T";
        // ssl_update_email stays null until updateCustomerEmailAddressStoredInTransaction is
        // called.
        this.ssl_do_merchant_email = "F";
    }

    /**
     * Sends a copy of the receipt to the merchant in addition to the customer.
     */
    public void alsoSendToMerchantEmailAddress() {
        // Cannot be undone on this instance; nothing sets the flag back to "F".
        this.ssl_do_merchant_email = "T";
    }

    /**
     * If you want to update the email address stored in the ECLTransaction with the one given in
     * ssl_email, call this method, otherwise a copy of the email will be utilized to send the receipt without
     * changing the email address stored in the ECLTransaction.
     *
     * @param updateStoredAddress flag to determine if the email address stored on the transaction should be updated
     */
    public void updateCustomerEmailAddressStoredInTransaction(boolean updateStoredAddress) {
        // Unlike the send flags, this field uses "Y"/"N".
        if (updateStoredAddress)
            ssl_update_email = "Y";
        else
            ssl_update_email = "N";
    }
}
