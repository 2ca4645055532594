package com.fenterio.commerce;

/**
 * Adapter for the integrated gateway.
 * 
 */
public interface ECLGatewayAdapterInterface {

	/**
	 * Process a transaction at gateway layer and return the results in the
	 * proper callback.
	 * 
	 * @param transaction
	 *             is the object which holds all the transaction data, such as amount and currency
	 *             <p>This is the object that holds data that is appropriate to all types of tender</p>
	 * @param tender
	 *             is the object which holds all the tender data, such as PAN
	 *             <p>This is the object that holds data that is specific to transactions with this tender</p>
	 * @param cardReaderAttributes
	 *             the swipe data collected from the {@code cardReader} if any
	 * @param callback
	 *             which receives the results from the gateway and does something with the result
	 */
	public void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
								   ECLCardReaderAttributes cardReaderAttributes, ECLGatewayTransactionCallback callback);

	/**
	 * Negate a transaction at gateway layer and return the results in the
	 * proper callback.
	 *
	 * @param searchResult
	 *             is the discovered transaction to be negated
	 * @param transaction
	 *             is the object which holds all the transaction data, such as amount and currency
	 *             <p>This is the object that holds data that is appropriate to all types of tender</p>
	 * @param tender
	 *             is the object which holds all the tender data, such as PAN
	 *             <p>This is the object that holds data that is specific to transactions with this tender</p>
	 * @param callback
	 *             which receives the results from the gateway and does something with the result
	 */
	public void negateTransaction(ECLTransactionSearchResult searchResult,
								  ECLTransactionInterface transaction, ECLTenderInterface tender,
								  ECLGatewayNegateCallback callback);

	/**
	 * Search for transaction at gateway layer and return the results in the
	 * proper callback.
	 *
	 * @param transaction
	 *             is the object which holds all the transaction data, such as amount and currency
	 *             <p>This is the object that holds data that is appropriate to all types of tender</p>
	 * @param tender
	 *             is the object which holds all the tender data, such as PAN
	 *             <p>This is the object that holds data that is specific to transactions with this tender</p>
	 * @param cardReaderAttributes
	 *             the swipe data collected from the {@code cardReader} if any
	 * @param callback
	 *             which receives the results from the gateway and does something with the result
	 */
	public void search(ECLTransactionInterface transaction, ECLTenderInterface tender,
					   ECLCardReaderAttributes cardReaderAttributes, ECLGatewaySearchCallback callback);

	/**
	 * Ping the gateway.
	 * 
	 * @param callback
	 *             which receives the results from the gateway and
	 *             does something with the result
	 */
	public void ping(ECLGatewayPingCallback callback);

	/**
	 * Can perform authorize
	 *
	 * @param transaction that will be processed
	 * @param tender that will be used for processing
	 * @return boolean if can perform an authorize operation
	 */
	public boolean canAuthorize(ECLTransactionInterface transaction, ECLTenderInterface tender);
}
