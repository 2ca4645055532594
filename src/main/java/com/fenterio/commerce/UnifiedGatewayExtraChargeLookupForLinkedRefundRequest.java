/*
 * Builds the request body for looking up extra charges before a linked refund, carrying only the
 * parent transaction identifier and the refund total. The constructor copies both from the refund
 * transaction, and NON_NULL inclusion makes Jackson omit either one when it is null. The overrides
 * make the base request produce no outcome, report no currency and not handle empty or null
 * responses specially.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class UnifiedGatewayExtraChargeLookupForLinkedRefundRequest
   extends UnifiedGatewayBaseTransactionRequest<UnifiedGatewayRequestData, UnifiedGatewayExtraChargeLookupResponse, ECLTransactionOutcome>
{
   /** Logger to use for this class. */
   static private final Logger logger = LoggerFactory.getLogger( UnifiedGatewayExtraChargeLookupForLinkedRefundRequest.class );

   /** Commerce logger to use for this class. */
   static private final CommerceLogger commerceLogger = CommerceLogger.getLogger( logger, UnifiedGatewayExtraChargeLookupForLinkedRefundRequest.class.getName() );

   @JsonProperty("parentTransaction")
   private String parentTransaction;

   @JsonProperty("total")
   private MoneyAmount total;

   public UnifiedGatewayExtraChargeLookupForLinkedRefundRequest( LinkedRefundTransaction transaction )
   {
      // All four leading base arguments are null; only the expected response class and the logger
      // are supplied.
      super( null, null, null, null, UnifiedGatewayExtraChargeLookupResponse.class, commerceLogger );

      // With a null transaction both fields stay null and are left out of the JSON.
      if ( transaction != null )
      {
         parentTransaction = transaction.getOriginalTransactionIdentifier();
         total = new MoneyAmount( transaction.getAmount() );
      }
   }

   public String getParentTransaction()
   {
      return parentTransaction;
   }

   public MoneyAmount getTotal()
   {
      return total;
   }

   @Override
   protected void generateOutcome()
   {
      // No outcome
   }

   @Override
   ECLCurrencyCode getCurrencyCode()
   {
      return null;
   }

   @Override
   protected boolean shouldHandleEmptyOrNullTransactionResponse()
   {
      return false;
   }
}
