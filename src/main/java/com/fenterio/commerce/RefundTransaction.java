/*
 * Holds a refund's amount, fixed at construction, and derives the transaction's currency from that
 * amount.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

public abstract class RefundTransaction extends Transaction
{
	private final ECLMoney amount;
	
	public RefundTransaction( ECLTransactionType t, ECLMoney a )
	{
		super( t );
		amount = a;
	}
	
	public ECLMoney getAmount()
	{
		return amount;
	}
	
	@Override
	public ECLCurrencyCode getCurrencyCode()
	{
        // With no amount there is no currency, so null is returned.
        if ( amount != null )
        {
            return amount.getCurrencyCode();
        }
		return null;
	}
}
