/*
 * Turns the host's reply to a manual settlement into listener callbacks for one manual-settlement
 * transaction. On either path, complete or failed, a non-null listener first gets
 * MANUAL_SETTLEMENT_COMPLETED progress, then exactly one of transactionDidComplete or
 * transactionDidFail. With a null listener only logging happens.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlement;

import java.util.Collections;

public class RequestBlobManualSettlement
implements ResponseCallback< ResponseManualSettlement >
{
	private final ECLTransactionProcessingListener processingListener;

	private final ECLManualSettlementTransactionInterface manualSettlementTransaction;

	public RequestBlobManualSettlement(	ECLTransactionProcessingListener processingListener,
										ECLManualSettlementTransactionInterface manualSettlementTransaction )
	{
		this.processingListener = processingListener;
		this.manualSettlementTransaction = manualSettlementTransaction;
	}

	@Override
	public void complete( CommerceLogger logger, ResponseManualSettlement response )
	{
		if ( null != processingListener )
		{
			processingListener.transactionProgress( ECLTransactionProgress.MANUAL_SETTLEMENT_COMPLETED, null, null );
		}
		if ( null != response )
		{
			final ECLTransactionOutcome manualSettlementOutcome = response.getManualSettlementOutcome();
			// A reply counts as a success only when it has an outcome whose identifier passes the
			// isNullOrEmpty check. A null reply, a null outcome or a blank identifier all fall
			// through to the generic failure below.
			if ( null != manualSettlementOutcome
				&& !ECLStringUtil.isNullOrEmpty( manualSettlementOutcome.getIdentifier(), true ) )
			{
				logger.info( "manual settlement complete" );
				if ( null != processingListener )
				{
					processingListener.transactionDidComplete(	manualSettlementTransaction,
																null,
																manualSettlementOutcome );
				}
				// Returning here keeps the failure path below from also firing.
				return;
			}
		}

		// The reply carries no usable error, so a generic internal-server error is built and
		// passed on as a one-element list.
		final ECLCommerceError error =
			new ECLCommerceError( ECLCommerceError.Codes.ECLInternalServerError );

		logger.error( "manual settlement failed, error: {}", ResponseCallback.describeError( error ) );
		if ( null != processingListener )
		{
			processingListener.transactionDidFail(	manualSettlementTransaction,
													null,
													Collections.singletonList( error ) );
		}
	}

	@Override
	public void failed( CommerceLogger logger, ECCError error )
	{
		// Here the error supplied with the failure is passed on unchanged instead of being
		// replaced by a generic one.
		logger.error( "manual settlement failed, error: {}", ResponseCallback.describeError( error ) );
		if ( null != processingListener )
		{
			processingListener.transactionProgress( ECLTransactionProgress.MANUAL_SETTLEMENT_COMPLETED, null, null );

			processingListener.transactionDidFail(	manualSettlementTransaction,
													null,
													Collections.singletonList( error ) );
		}
	}
}
