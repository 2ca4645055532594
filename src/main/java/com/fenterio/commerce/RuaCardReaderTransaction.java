/*
 * Extends a card-reader transaction with RUA-specific state set while it runs: the device serial
 * number, the RUA transaction number, the state-machine listener and the transaction flow. The
 * constructor sets none of these, so each stays null until its setter is called. The accessors
 * store and return values without checks.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.transaction.DefaultTransactionFlow;

class RuaCardReaderTransaction
extends CardReaderTransaction
{

	/**
	 * Null until setDeviceSerialNumber is called; no other code here assigns it.
	 */
	private String deviceSerialNumber;
	private String ruaTransactionNumber;
	private StateMachineTransactionStateListener listener;
	private DefaultTransactionFlow transactionFlow;

	RuaCardReaderTransaction( ECLCardReaderTransactionDetails details )
	{
		super( details );
	}

	public void setListener( StateMachineTransactionStateListener listener )
	{
		this.listener = listener;

	}

	public StateMachineTransactionStateListener getListener()
	{
		return listener;

	}

	public String getDeviceSerialNumber()
	{
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber( String deviceSerialNumber )
	{
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getRuaTransactionNumber()
	{
		return ruaTransactionNumber;
	}

	public void setRuaTransactionNumber( String ruaTransactionNumber )
	{
		this.ruaTransactionNumber = ruaTransactionNumber;
	}

	public DefaultTransactionFlow getTransactionFlow()
	{
		return transactionFlow;
	}

	public void setTransactionFlow( DefaultTransactionFlow transactionFlow )
	{
		this.transactionFlow = transactionFlow;
	}
}
