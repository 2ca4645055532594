/*
 * Builds the gateway request for a refund tied to an earlier transaction, which is identified to
 * the base class by the original transaction identifier. The constructor works in three steps. It
 * first sets the total from the refund amount. For card tenders it then adds card and
 * device-interaction data from the mag-stripe read. Finally, a surcharge advice from an earlier
 * extra charge lookup can replace the total. Because Jackson drops null fields, a non-empty advice
 * means the total is cleared and left out of the body.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class UnifiedGatewayLinkedRefundTransactionRequest extends UnifiedGatewaySecondaryTransactionRequest<UnifiedGatewayRequestData, UnifiedGatewayLinkedRefundTransactionResponse, ECLTransactionOutcome>
{
   /** Logger to use for this class. */
   static private final Logger logger = LoggerFactory.getLogger( UnifiedGatewayLinkedRefundTransactionRequest.class );

   /** Commerce logger to use for this class. */
   static private final CommerceLogger commerceLogger = CommerceLogger.getLogger( logger, UnifiedGatewayLinkedRefundTransactionRequest.class.getName() );

   @JsonProperty( "total" )
   protected MoneyAmount total;
   /**
    * Set only from the custom attributes of the extra charge lookup outcome; it stays null when
    * there is no outcome or no attribute map.
    */
   @JsonProperty("refundSurchargeAdvice")
   protected String refundSurchargeAdvice;

   /**
    * Constructor.
    *
    * @param redundantMerchantIdObj Sensitive data object passed to the base request.  May be {@code null}.
    * @param transaction The linked refund transaction to be processed, or {@code null}.
    * @param tender The tender being refunded to, or {@code null}.
    **/
   public UnifiedGatewayLinkedRefundTransactionRequest(
      final ECCSensitiveDataInterface redundantMerchantIdObj,
      final LinkedRefundTransaction transaction,
      final Tender tender )
   {
      super( redundantMerchantIdObj,
             UnifiedGatewayEnumTransactionType.LINKED_REFUND,
             transaction,
             transaction != null ? transaction.getOriginalTransactionIdentifier() : null,
             UnifiedGatewayLinkedRefundTransactionResponse.class,
             commerceLogger );

      // Null when the transaction or its amount is null, and getCurrencyCode then returns null as
      // well.
      total = ( transaction != null && transaction.getAmount() != null ) ?
              new MoneyAmount( transaction.getAmount() ) : null;

      // instanceof is false for null, so a missing or non-card tender adds no card or
      // device-interaction data.
      if ( tender instanceof CardTender )
      {
         CardTender cardTender = (CardTender) tender;

         createCardObjectFromMagStripeData( transaction, cardTender );

         // No signature is flagged as expected on this path, and no card reader attributes are
         // passed.
         deviceInteraction = createUnifiedGatewayTransactionDeviceInteractionObject( cardTender.getMagStripeCardData(), false, null );
      }

      if (transaction != null)
      {
         // A surcharge advice from the extra charge lookup replaces the total
         ECLExtraChargeLookupOutcome extraChargeLookupOutcome = transaction.getExtraChargeLookupOutcome();
         if (extraChargeLookupOutcome != null)
         {
            Map<ECLCommerceAttributeName, String> customAttributes = extraChargeLookupOutcome.getCustomAttributes();
            if (customAttributes != null)
            {
               refundSurchargeAdvice = customAttributes.get(ECLCommerceAttributeName.UG_SURCHARGE_ADVICE_ID);
               // When ECLStringUtil judges the advice null or empty, the total set above is kept.
               if (!ECLStringUtil.isNullOrEmpty(refundSurchargeAdvice, true))
               {
                  // Clearing the total keeps it out of the JSON, and it also makes getCurrencyCode
                  // return null and generateOutcome receive a null total.
                  total = null;
               }
            }
         }
      }
   }

   @Override
   @JsonIgnore
   ECLCurrencyCode getCurrencyCode()
   {
      return total != null ? total.getCurrencyCode() : null;
   }

   @JsonIgnore
   MoneyAmount getTotal()
   {
      return total;
   }

   @Override
   protected void generateOutcome()
   {
      transactionOutcome = generateEClCardTransactionOutcome( total );
   }
}
