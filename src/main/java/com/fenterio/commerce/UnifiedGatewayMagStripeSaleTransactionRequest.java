package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @internal
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
public class UnifiedGatewayMagStripeSaleTransactionRequest
   extends SaleTransactionRequestBase<UnifiedGatewayRequestData, UnifiedGatewayMagStripeSaleTransactionResponse, ECLCardTransactionOutcome>
{
   /** Logger to use for this class. */
   static private final Logger logger = LoggerFactory.getLogger( UnifiedGatewayMagStripeSaleTransactionRequest.class );

   /** Commerce logger to use for this class. */
   static private final CommerceLogger commerceLogger = CommerceLogger.getLogger( logger, UnifiedGatewayMagStripeSaleTransactionRequest.class.getName() );

   /**
    * Constructor
    *
    * @param cpc Sensitive data object passed to the base request.
    * @param deviceId Sensitive data object passed to the base request.
    * @param transaction may be {@code null}.
    * @param tender The tender being used to pay, or {@code null}.
    * @param cardReaderAttributes Contains information about the card reader.
    */
   public UnifiedGatewayMagStripeSaleTransactionRequest(
      ECCSensitiveDataInterface cpc,
      ECCSensitiveDataInterface deviceId,
      CurrencyTransaction transaction,
      Tender tender,
      ECLCardReaderAttributes cardReaderAttributes )
   {
      super( cpc, 
             deviceId, 
             UnifiedGatewayMagStripeSaleTransactionResponse.class, 
             transaction, 
             tender, 
             commerceLogger, 
             cardReaderAttributes );

      // Card fields are filled only for a card tender that has mag-stripe data. Otherwise only
      // what the base constructor set is sent.
      if ( tender != null && tender.hasMagStripeData() && tender instanceof CardTender)
      {
         CardTender cardTender = (CardTender)tender;
         ECLMagStripeCardData magStripeCardData = cardTender.getMagStripeCardData();
         boolean isSignatureExpected = isSignatureRequired( cardTender.getSignatureOption(), magStripeCardData );
         // Null rather than false when no signature is expected, so NON_NULL leaves it out of the
         // JSON.
         signature =  isSignatureExpected ? new ProcessingFlags().setExpected( true ) : null;

         createCardObjectFromMagStripeData( transaction, cardTender );

         // The device interaction is told whether a signature is expected and is given the
         // reader's attributes.
         deviceInteraction = createUnifiedGatewayTransactionDeviceInteractionObject( magStripeCardData, isSignatureExpected, cardReaderAttributes );

         // The shopper interaction is overridden only for card-not-present manual entry. For other
         // entry modes it stays as the base class left it.
         if (magStripeCardData != null &&
            magStripeCardData.getPosEntryMode() == ECLPosEntryMode.MANUAL_ENTRY_CARD_NOT_PRESENT )
         {
            shopperInteraction = GatewayConverters.toShopperInteraction( cardTender.getShopperInteractionType() );
         }
      }
   }

   @Override
   @JsonIgnore
   ECLCurrencyCode getCurrencyCode()
   {
      // Currency and amount both come from the total set by the base class. Both are null when it
      // is absent.
      return total != null ? total.getCurrencyCode() : null;
   }

   @Override
   @JsonIgnore
   Long getTransactionAmount()
   {
      // The amount is in minor units. For example, 12.34 in a two-decimal currency is 1234.
      return total != null ? total.getAmountInMinorUnit() : null;
   }

   @Override
   protected void generateOutcome()
   {
      transactionOutcome = generateEClCardTransactionOutcome( total );
   }

   /**
    * Decides whether a signature is expected: the device signature option must be set and not
    * disabled, and the card must be a credit card that was not manually entered with the card not present.
    * @param signatureOption Device signature option, or {@code null} if the device cannot handle signatures
    * @param magStripeCardData Mag-stripe for the card being used
    * @return {@code true} if a signature is expected
    */
   @JsonIgnore
   protected boolean isSignatureRequired( ECLSignatureOption signatureOption, ECLMagStripeCardData magStripeCardData )
   {
      // For example, a credit card swiped with the OPTIONAL option needs a signature. A debit
      // card, a DISABLED option, or a manual card-not-present credit entry does not.
      return ( signatureOption != null && // Is device signature capable?
               magStripeCardData != null &&
               signatureOption != ECLSignatureOption.DISABLED &&
               magStripeCardData.getCardType() == ECLCardType.CREDIT &&
               magStripeCardData.getPosEntryMode() != ECLPosEntryMode.MANUAL_ENTRY_CARD_NOT_PRESENT);
   }
}
