/*
 * A transaction that carries only the lodging data to be reset. Each of its four requirement
 * queries (tax, discount, gratuity, specifying partial approval) answers false.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResetLodgingDataTransaction extends Transaction implements ECLResetLodgingDataTransactionInterface
{
	/**
	 * Serialized by Jackson under the JSON key lodgingData; it is null until setLodgingData is
	 * called.
	 */
	@JsonProperty("lodgingData")
	private ECLLodgingData lodgingData;

	public ResetLodgingDataTransaction( ECLTransactionType t )
	{
		super( t );
	}

	@Override
	public ECLLodgingData getLodgingData()
	{
		return lodgingData;
	}

	@Override
	public void setLodgingData( ECLLodgingData lodgingData )
	{
		this.lodgingData = lodgingData;
	}

	@Override
	public boolean isTaxRequired()
	{
		return false;
	}

	@Override
	public boolean isDiscountRequired()
	{
		return false;
	}

	@Override
	public boolean isGratuityRequired()
	{
		return false;
	}

	@Override
	public boolean requiresSpecifyingIsPartialApprovalAllowed()
	{
		return false;
	}
}
