/*
 * Base for transaction-lookup callbacks. It holds the account, transaction, processor, listener
 * and tender that a subclass needs, and it starts a search by transaction id. It also turns a
 * search failure or an error code into a single-error transactionDidFail call on the listener.
 */
package com.fenterio.commerce;

import java.util.Collections;
import java.util.List;

/**
 * Support routines for implementers of ECLTransactionSearchListener
 */
abstract class AbstractTransactionSearchHandler implements ECLTransactionSearchListener
{
	protected final BaseAccount context;
	protected final Transaction transaction;
	protected final OfflineAwareTransactionProcessor workflow;
	protected final ECLTransactionProcessingListener listener;
	protected final Tender tender;
	
	AbstractTransactionSearchHandler(
		final BaseAccount context,
		final Transaction transaction,
		final OfflineAwareTransactionProcessor workflow,
		final ECLTransactionProcessingListener listener,
		final Tender tender)
	{
		this.context = context;
		this.transaction = transaction;
		this.workflow = workflow;
		this.listener = listener;
		this.tender = tender;
	}
	
	/**
	 * Builds the criteria from the historian of the account passed in, not the stored context. It
	 * passes this object as the search listener, so the outcome arrives through the two callbacks
	 * below.
	 */
	void lookupTransaction(final BaseAccount context, final String transactionId)
	{
		ECLTransactionSearchCriteriaInterface criteria = context.getHistorian().transactionSearchCriteria();
		criteria.setTransactionIdentifier(transactionId);
		criteria.setShouldRetrieveSignatureForIndividualTransaction(false);
		context.getHistorian().search(criteria, this);
	}

	/**
	 * Left empty, so a successful search is ignored unless a subclass overrides this method.
	 */
	@Override
	public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, String searchId, List<ECLTransactionSearchResult> results)
	{
	}

	@Override
	public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error)
	{
		listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
	}
	
	protected void failWithCode(final ECLCommerceError.Codes code)
	{
		ECLCommerceError error = new ECLCommerceError(code);
		listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
	}
}
