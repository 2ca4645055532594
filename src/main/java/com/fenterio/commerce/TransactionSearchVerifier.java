/*
 * Checks that a card's recent transaction exists and matches an expected amount, and reports to a
 * search listener supplied by the caller. searchRecentTransactions queries the historian for the
 * last day by the first six and last four card digits, optionally narrowed by merchant reference
 * and type. This object receives the results, picks the newest, and rejects it if it has no
 * identifier or is older than six hours; otherwise it searches again by that identifier and
 * applies amountMatches to the first result. Each rejection reaches the listener as an
 * ECLTransactionResponseBad failure, while a failure of the first search is forwarded with its own
 * error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionSearchVerifier implements ECLTransactionSearchListener
{
	/**
	 * Negative because it is added to the current time: now minus six hours is the oldest
	 * transaction time accepted.
	 */
	private static final int TIME_WINDOW_HOURS = -6;

	private static final Logger logger = LoggerFactory.getLogger(TransactionSearchVerifier.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionSearchVerifier.class.getName());

	protected final ECLHistorianInterface historian;
	protected final ECLTransactionSearchListener listener;
	protected final ECLMoney amount;

	TransactionSearchVerifier(
		final ECLHistorianInterface historian,
		final ECLTransactionSearchListener listener,
		final ECLMoney amount)
	{
		this.historian = historian;
		this.listener = listener;
		this.amount = amount;
	}

	void searchRecentTransactions(final ECLTransactionType transactionType, final String firstSix, final String lastFour, final String merchantTransactionReference)
	{
		// search criteria
		ECLTransactionSearchCriteriaInterface searchCriteria = historian.transactionSearchCriteria();
		searchCriteria.setFirstSixDigitsOfCardNumber(firstSix);
		searchCriteria.setLastFourDigitsOfCardNumber(lastFour);
		searchCriteria.setTransactionTypesToIncludeToAll();

		// If present, include the merchant transaction reference
		if (!ECLStringUtil.isNullOrEmpty(merchantTransactionReference, true))
		{
			searchCriteria.setMerchantTransactionReference(merchantTransactionReference.trim());
		}

		// If present, narrow the results to a specific transaction type.
		if (transactionType != null)
		{
			searchCriteria.setTransactionTypesToIncludeToAll();
			searchCriteria.addTransactionTypeToInclude(transactionType);
		}

		// Set search criteria start and end time.
		// The search is done between these two times.
		Calendar cal = Calendar.getInstance();
		// The Date values taken below are instants; the zone only governs how the one-day step
		// back is counted, for example across a daylight-saving change in that zone.
		cal.setTimeZone(TimeZone.getTimeZone(ZoneId.of("America/New_York")));
		Date to = cal.getTime();
		searchCriteria.setTo(to);
		cal.add(Calendar.DATE, -1); // goes back one day
		Date from = cal.getTime();
		searchCriteria.setFrom(from);

		// Search
		historian.search(searchCriteria, this);
	}

	// ************************************************************************************************************
	// ECLTransactionSearchListener
	// ************************************************************************************************************

	@Override
	public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, String searchId, List<ECLTransactionSearchResult> results)
	{
		// Null and empty lists are both treated as not found and reported as
		// ECLTransactionResponseBad, not as a failure from the historian.
		if (results == null || results.isEmpty())
		{
			commerceLogger.info("transactionSearchDidSucceed: no transaction results found");
			listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
			return;
		}

		// Pick the most recent transaction to search again
		ECLTransactionSearchResult latestResult;
		// The single-item case skips the scan; selectLatestResult would return the same element.
		if (results.size() == 1)
			latestResult = results.get(0); // just one transaction in the list
		else
			latestResult = selectLatestResult(results);

		String transactionIdentifier = latestResult.getIdentifier();
		if (ECLStringUtil.isNullOrEmpty(transactionIdentifier, true))
		{
			commerceLogger.info("transactionSearchDidSucceed: no transaction id");
			listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
			return;
		}

		Date transactionDate = latestResult.getUtcDateTime();
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone(ZoneId.of("America/New_York")));
		cal.add(Calendar.HOUR, TIME_WINDOW_HOURS);
		// Example: checked at 15:00, the cutoff is 09:00. A newest transaction at 08:59 is
		// rejected, while one at 09:00 or later proceeds, because after() is strict.
		if (cal.getTime().after(transactionDate))
		{
			commerceLogger.info("transactionSearchDidSucceed: no transaction in the expected time window");
			listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
			return;
		}

		// A fresh criteria object is used, and only the identifier is set on it.
		ECLTransactionSearchCriteriaInterface searchCriteria = historian.transactionSearchCriteria();
		searchCriteria.setTransactionIdentifier(transactionIdentifier);

		// Search again by transaction identifier.
		historian.search(searchCriteria,
			new ECLTransactionSearchListener()
			{
				@Override
				public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface innerCritiera, String innerSearchId, List<ECLTransactionSearchResult> results)
				{
					if (results != null && !results.isEmpty())
					{
						// Only the first result is checked.
						ECLTransactionSearchResult result = results.get(0);
						if (result != null)
						{
							// Verify the amount matches
							if (amountMatches(amount, result))
							{
								// The caller receives the inner search's criteria, search id and
								// full result list, not those of the first search.
								listener.transactionSearchDidSucceed(innerCritiera, innerSearchId, results);
								return;
							}
							else
							{
								commerceLogger.info("transactionSearchDidSucceed: checkAmountOK fails");
							}
						}
						else
						{
							commerceLogger.info("transactionSearchDidSucceed: transaction search result is NULL");
						}
					}
					else
					{
						commerceLogger.info("transactionSearchDidSucceed: transaction id search no transaction");
					}
					// If we're here, we didn't pass muster
					listener.transactionSearchDidFail(innerCritiera, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
				}

				@Override
				public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error)
				{
					commerceLogger.info("transactionSearchDidSucceed: individual transaction search failed");
					// The inner error is replaced with ECLTransactionResponseBad, unlike a failure
					// of the first search, which is forwarded unchanged.
					listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
				}
			});
	}

	@Override
	public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error)
	{
		listener.transactionSearchDidFail(criteria, error);
	}

	// ************************************************************************************************************
	// Internal Routines
	// ************************************************************************************************************

	protected ECLTransactionSearchResult selectLatestResult(List<ECLTransactionSearchResult> results)
	{
		// Keeps the first of several equal timestamps, since only a strictly later date replaces
		// the current pick; returns null for an empty list.
		ECLTransactionSearchResult latestResult = null;
		for (ECLTransactionSearchResult tsr : results)
		{
			if (latestResult == null || tsr.getUtcDateTime().after(latestResult.getUtcDateTime()))
				latestResult = tsr;
		}
		return latestResult;
	}

	protected boolean amountMatches(ECLMoney amount, ECLTransactionSearchResult result)
	{
		// A result that isApproved rejects, or a null expected amount, counts as a match. Past
		// those checks, a missing authorized amount fails. A PARTIALLY_APPROVED result passes when
		// the expected amount exceeds the authorized one, for example expected 100 against
		// authorized 60. Any other result needs the two amounts to be equal.
		ECLTransactionAuthorizationResult ar = result.getAuthorizationResult();
		if (!ECLTransactionAuthorizationResult.isApproved(ar))
		{
			return true;
		}

		if (amount == null)
		{
			return true;
		}

		ECLMoney transactionAmount = result.getAmountAuthorized();
		if (transactionAmount == null)
		{
			commerceLogger.info("transactionSearchDidSucceed: no amount in transaction search result");
			return false;
		}

		if (ar == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED)
		{
			return amount.getAmount() > transactionAmount.getAmount();
		}
		else
		{
			return amount.getAmount() == transactionAmount.getAmount();
		}
	}
}
