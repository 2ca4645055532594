package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * A transaction to be processed.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
@SupportedSince(Version = "2.4.0")
public interface ECLTransactionInterface
{

   /**
    * Read and written through setTransactionLaneNumber.
    */
   String getTransactionLaneNumber();

   String getInvoiceNumber();

   void setInvoiceNumber(String invoiceNumber);

   /**
    * This is overloaded on the value type, so passing a bare null value does not compile without a
    * cast to pick one overload.
    */
   void setAttribute(String attributeName, ECCSensitiveDataInterface attributeValue);

   void setAttribute(String attributeName, String attributeValue);

   ECLTransactionType getType();

   boolean requireCardReaderByDefault();

   boolean isCreatedByExtension();

   ECLExtraChargeInfo getExtraChargeInfo();

   ECLExtraChargeDecision getExtraChargeDecision();

   boolean canCancel();

   /**
    * Returns the validation errors found for this transaction.
    */
   ECLValidationErrors validate();

   ECLLanguageInformation getLanguageInformation();

   ECLCommerceError checkReceiptSupport();

   /**
    * Sets the time zone of the transaction.
    *
    * @see ECLTimeZone
    * @since 5.3.0
    * @param timezone
    */
   @SupportedSince(Version = "5.3.0")
   void setTimezone(ECLTimeZone timezone);

   /**
    * Gets the currency code assigned to this transaction
    * @return
    */
   @SupportedSince(Version = "5.1.0")
   ECLCurrencyCode getCurrencyCode();

   /**
    * Set through setMerchantTransactionReference, which is declared further down this interface.
    */
   String getMerchantTransactionReference();

   @SupportedSince(Version = "6.7.0")
   String getClientTransactionIdentifier();

   /**
    * Gets the purchaser reference of this transaction.
    * @since 6.8.0
    * @return
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
   String getPurchaserReference();

   /**
    * Gets the identifier of the original transaction.
    * @since 7.0.0
    * @return String
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
   String getOriginalTransactionIdentifier();

   /**
    * Sets the merchant defined transaction reference identifier
    * @param merchantTransactionReference
    */
   void setMerchantTransactionReference(String merchantTransactionReference);

   /**
    * The market segment associated with this transaction.
    * @since 7.0.0
    * @return ECLAccountMarketSegment
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
   ECLAccountMarketSegment getMarketSegment();

   /**
    * Sets the market segment associated with this transaction.
    * @since 7.0.0
    * @param marketSegment
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
   void setMarketSegment(ECLAccountMarketSegment marketSegment);

   /**
    * Sets the purchaser reference of this transaction.
    * @since 6.8.0
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
   void setPurchaserReference(String purchaserReference);

   /**
    * Gets the restaurant data of this transaction.
    * @since 7.1.0
    * @return ECLRestaurantData
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
   ECLRestaurantData getRestaurantData();

   /**
    * Sets the restaurant data of this transaction.
    * @since 7.1.0
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
   void setRestaurantData(ECLRestaurantData restaurantData);

   /**
    * Sets the identifier of the original transaction.
    * @since 7.0.0
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
   void setOriginalTransactionIdentifier(String originalTransactionIdentifier);

   void setTransactionLaneNumber(String transactionLaneNumber);

}
