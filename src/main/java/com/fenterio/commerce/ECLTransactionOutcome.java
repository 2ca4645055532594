/*
 * Holds the result of one processed transaction, created through a self-typed builder so that
 * subclass builders keep their own type through chained setters. Builder.build first runs
 * validateParameters, which strips surcharge data from non-approved or service-fee outcomes, and
 * then the constructor copies the builder fields, keeping amounts, service-fee details and taxes
 * only when the result counts as approved. After construction, updateResult can change the result
 * and clear fee and surcharge data, and setters adjust signature and store-and-forward state.
 * getAmountAuthorized adds the service fee when a service-fee transaction id exists, and
 * getCurrencyCode takes the currency of the first amount that is set.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Captures the result of the processed transaction.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
@SupportedSince(Version = "2.4.0")
public class ECLTransactionOutcome
{
   /**
    * Starts empty, not null, so adding a flag needs no null check. The constructor then replaces
    * it with a copy of the builder's set.
    */
   private EnumSet<ECLTransactionProcessingResponseFlag> processingResponseFlags = EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
   /**
    * The fields up to restaurantData are filled once by the constructor from a builder, and most
    * have only getters, so changing them means building a new outcome.
    */
   protected ECLTransactionType transactionType;
   protected ECLTransactionAuthorizationResult authorizationResult;
   protected String identifier;
   protected String merchantTransactionReference;
   protected String clientTransactionIdentifier;
   protected String note;
   protected java.util.Date dateTime;
   protected Object receiptData;
   protected ECLTenderType tenderType;
   protected ECLSurchargeStatus surchargeStatus;

   @JsonProperty("amountAuthorized")
   protected ECLMoney amountAuthorized;

   protected ECLMoney baseAmount;
   protected ECLMoney gratuity;
   /**
    * Null whenever the outcome was built as not approved, and cleared by updateResult or by
    * validateParameters when a service-fee transaction id is present.
    */
   protected ECLMoney surchargeAmount;
   protected ECLMoney serviceFeeAmount;
   protected String serviceFeeTransactionId;
   protected String serviceFeeTransactionApprovalCode;
   protected Date serviceFeeTransactionDate;
   protected ECLTransactionAuthorizationMode authorizationMode;
   protected java.lang.String invoiceNumber;
   /**
    * Kept out of JSON; it becomes true only through the builder or storeAndForwardFinished.
    */
   @JsonIgnore
   protected boolean storeAndForwardComplete;
   protected String storeAndForwardIdentifier;
   protected ECCError error;
   protected String purchaserReference;

   @JsonProperty("lodgingData")
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
   protected ECLLodgingData lodgingData;

   @JsonProperty("authorizationExpirationDateTime")
   protected String authorizationExpirationDateTime;


   @JsonProperty("restaurantData")
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
   protected ECLRestaurantData restaurantData;


   protected ECCError signatureError;
   protected boolean signatureNeeded;
   protected boolean signatureSent;
   protected ECLSignatureRequestReason signatureActionOnCardReader;

   /**
    * The LinkedHashMap instance keeps tax types in insertion order, so getTaxes and getTotalTax
    * walk them in the order the builder map supplied. It stays empty unless the outcome was
    * approved at construction.
    */
   protected HashMap<com.fenterio.commerce.datatype.ECLTaxType, ECLTax> taxesByType = new LinkedHashMap<>();

   /**
    * Takes the builder as it is, with no validation of its own; only Builder.build runs
    * validateParameters first, so a subclass that calls this directly gets unnormalized surcharge
    * fields.
    */
   protected ECLTransactionOutcome(GenericBuilder builder)
   {
      this.transactionType = builder.transactionType;
      this.authorizationResult = builder.authorizationResult;
      this.identifier = builder.identifier;
      this.merchantTransactionReference = builder.merchantTransactionReference;
      this.clientTransactionIdentifier = builder.clientTransactionIdentifier;
      this.note = builder.note;
      this.dateTime = builder.date;
      this.receiptData = builder.receiptData;
      this.tenderType = builder.tenderType;
      // The surcharge status is copied whatever the result, while the surcharge amount below is
      // copied only for approved results.
      this.surchargeStatus = builder.surchargeStatus;

      // amounts are only kept for approved transactions
      if (ECLTransactionAuthorizationResult.isApproved(authorizationResult))
      {
         this.amountAuthorized = builder.amountAuthorized;
         this.baseAmount = builder.baseAmount;
         this.gratuity = builder.gratuity;
         this.surchargeAmount = builder.surchargeAmount;
         this.serviceFeeAmount = builder.serviceFeeAmount;
         this.serviceFeeTransactionId = builder.serviceFeeTransactionId;
         this.serviceFeeTransactionApprovalCode = builder.serviceFeeTransactionApprovalCode;
         this.serviceFeeTransactionDate = builder.serviceFeeTransactionDate;

         // builder.taxes can be null because taxes() accepts null. putAll copies the entries into
         // this outcome's own map, so later changes to the builder's map are not seen here.
         if (builder.taxes != null)
            this.taxesByType.putAll(builder.taxes);
      }

      this.authorizationMode = builder.authorizationMode;
      this.invoiceNumber = builder.invoiceNumber;
      this.storeAndForwardComplete = builder.storeAndForwardComplete;
      this.storeAndForwardIdentifier = builder.storeAndForwardIdentifier;
      this.error = builder.error;
      this.purchaserReference = builder.purchaserReference;
      this.lodgingData = builder.lodgingData;
      this.authorizationExpirationDateTime = builder.authorizationExpirationDateTime;
      this.restaurantData = builder.restaurantData;
      this.signatureError = builder.signatureError;
      this.signatureNeeded = builder.signatureNeeded;
      this.signatureSent = builder.signatureSent;
      this.signatureActionOnCardReader = builder.signatureActionOnCardReader;
      // A new set is needed because copy() hands the source outcome's set to the builder; without
      // it, two outcomes would share one flag set and addProcessingResponseFlag on one would
      // change the other.
      this.processingResponseFlags = EnumSet.copyOf(builder.processingResponseFlags);
   }

   /**
    * Goes through Builder.copy but not build, so validateParameters is skipped. The main
    * constructor still drops amounts and taxes when the source result is not approved.
    */
   protected ECLTransactionOutcome(ECLTransactionOutcome src)
   {
      this(new Builder().copy(src));
   }

   /**
    * Set store and forward as complete
    */
   @JsonIgnore
   public void storeAndForwardFinished()
   {
      // One-way: nothing in this class sets the flag back to false.
      this.storeAndForwardComplete = true;
   }

   public boolean isCompleteDuringCheckOfTransactionCompletion()
   {
      // Always true here; as a public non-final method a subclass may override it.
      return true;
   }

   public boolean isUpdateRequired()
   {
      // Always false here; a subclass may override it.
      return false;
   }

   /**
    * Empty hook that a subclass may override to react when the outcome arrives for a card reader
    * transaction.
    */
   public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLCardReaderInterface cardReaderInterface)
   {
   }


   /**
    * Gets the invoice number associated with this request.
    *
    * @return invoice number
    * @since 5.2.0
    */
   @SupportedSince(Version = "5.2.0")
   public String getInvoiceNumber()
   {
      return invoiceNumber;
   }


   /**
    * True if the signature has been sent.
    *
    * @return true if the signature is sent.
    */
   public boolean isSignatureSent()
   {
      return signatureSent;
   }

   /**
    * Set whether the signature has been sent.
    *
    * @param signatureSent true or false
    */
   public void setSignatureSent(boolean signatureSent)
   {
      this.signatureSent = signatureSent;
   }

   /**
    * @return true when a signature required
    */
   public boolean isSignatureNeeded()
   {
      return signatureNeeded;
   }

   /**
    * Set the signature required status
    *
    * @param signatureNeeded true or false
    */
   public void setSignatureNeeded(boolean signatureNeeded)
   {
      this.signatureNeeded = signatureNeeded;
   }

   /**
    * Get the reason for a signature request
    *
    * @return reason for request
    */
   public ECLSignatureRequestReason getSignatureActionOnCardReader()
   {
      return signatureActionOnCardReader;
   }

   /**
    * Set the signature request reason
    *
    * @param signatureActionOnCardReader signature request reason
    */
   public void setSignatureActionOnCardReader(ECLSignatureRequestReason signatureActionOnCardReader)
   {
      this.signatureActionOnCardReader = signatureActionOnCardReader;
   }

   /**
    * @return true if approved
    */
   public boolean isApproved()
   {
      // Uses the same approval rule as the constructor and validateParameters, so this answer
      // matches whether the amounts were kept.
      return ECLTransactionAuthorizationResult.isApproved(authorizationResult);
   }

   /**
    * Updates the authorization result
    *
    * @param authorizationResult result
    */
   public void updateResult(ECLTransactionAuthorizationResult authorizationResult)
   {
      // A non-approved result clears service-fee and surcharge data and sets the surcharge status
      // to null, but leaves amountAuthorized, baseAmount, gratuity and taxes as they are. Setting
      // an approved result later does not restore the cleared values.
      this.authorizationResult = authorizationResult;
      if (!ECLTransactionAuthorizationResult.isApproved(authorizationResult))
      {
         clearServiceFee();
         clearSurcharge();
      }
   }

   public ECCError getError()
   {
      return error;
   }


   public void setError(ECCError error)
   {
      this.error = error;
   }


   public ECLTransactionType getTransactionType()
   {
      return transactionType;
   }

   /**
    * Gets the enumerated result of processing the transaction
    *
    * @return the transaction result
    */

   public ECLTransactionAuthorizationResult getAuthorizationResult()
   {
      return authorizationResult;
   }

   /**
    * @return the authorized amount, including the service fee when a service fee transaction exists
    */
   @JsonIgnore
   public ECLMoney getAmountAuthorized()
   {
      // The fee is added only for a non-empty service-fee transaction id. For example, an
      // authorized amount of 10.00, a fee of 1.50 and id "SF1" give 11.50; with an empty or null
      // id the result is 10.00.
      return serviceFeeTransactionId != null && !serviceFeeTransactionId.isEmpty() ?
         ECLMoneyUtil.add(amountAuthorized, serviceFeeAmount) : amountAuthorized;
   }

   public ECLMoney getSurchargeAmount()
   {
      return surchargeAmount;
   }

   /**
    * Date/Time of the transaction
    *
    * @return returns the date and time of the transaction.
    */
   public java.util.Date getDateTime()
   {
      return dateTime;
   }

   /**
    * Gets the assigned identifier of the transaction on completion
    *
    * @return String
    */
   public String getIdentifier()
   {
      return identifier;
   }

   /**
    * Get the supplied merchant transaction reference for this request
    *
    * @return (optional) reference
    * @since 5.1.0
    */
   @SupportedSince(Version = "5.1.0")
   public String getMerchantTransactionReference()
   {
      return merchantTransactionReference;
   }

   /**
    * Gets the supplied client transaction identifier for this request
    *
    * @return (optional) string or null
    * @since 6.7.0
    */
   @SupportedSince(Version = "6.7.0")
   public String getClientTransactionIdentifier()
   {
      return clientTransactionIdentifier;
   }

   /**
    * Gets the optional note passed to the request
    *
    * @since 5.1.0
    * @return string
    */
   @SupportedSince(Version = "5.1.0")
   public String getNote()
   {
      return note;
   }

   public ECCError getSignatureError()
   {
      return signatureError;
   }

   public void setSignatureError(ECCError signatureError)
   {
      // Marks the signature as sent even when the error passed in is null.
      setSignatureSent(true);
      this.signatureError = signatureError;
   }

   public ECLSurchargeStatus getSurchargeStatus()
   {
      return surchargeStatus;
   }

   public ECCError successful()
   {
      // Null means success: any result that isApproved rejects yields a new not-approved error.
      return !isApproved() ? new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotApproved) : null;
   }

   public Object getReceiptData()
   {
      return receiptData;
   }

   public ECLTenderType getTenderType()
   {
      return tenderType;
   }

   public ECLMoney getServiceFeeAmount()
   {
      return serviceFeeAmount;
   }

   public ECLMoney getBaseAmount()
   {
      return baseAmount;
   }

   public String getServiceFeeTransactionId()
   {
      return serviceFeeTransactionId;
   }

   public String getServiceFeeTransactionApprovalCode()
   {
      return serviceFeeTransactionApprovalCode;
   }

   public Date getServiceFeeTransactionDate()
   {
      return serviceFeeTransactionDate;
   }

   public ECLTransactionAuthorizationMode getAuthorizationMode()
   {
      return authorizationMode;
   }

   public ECLMoney getGratuity()
   {
      return gratuity;
   }

   public ECLMoney getTotalTax()
   {
      // Sums the values of taxesByType, which is empty when the outcome was not approved at
      // construction.
      return ECLMoneyUtil.getTaxesTotal(taxesByType.values());
   }

   @JsonIgnore
   public Collection<ECLTax> getTaxes()
   {
      // A read-only view, so callers cannot remove taxes through it; it is @JsonIgnore and so does
      // not appear in JSON output.
      return Collections.unmodifiableMap(taxesByType).values();
   }

   public ECLTax getTax(ECLTaxType type)
   {
      // A null type returns null without a lookup.
      if (type != null)
      {
         return taxesByType.get(type);
      }
      return null;
   }

   /**
    * Gets the currency code assigned to this transaction outcome
    *
    * @return instance of {@link ECLCurrencyCode}
    */
   public ECLCurrencyCode getCurrencyCode()
   {
      // Checks amountAuthorized, baseAmount, surchargeAmount, serviceFeeAmount and gratuity in
      // that order and takes the first non-null one's currency. For example, with amountAuthorized
      // null and baseAmount set, baseAmount's currency is returned. A non-approved outcome has
      // none of these amounts, so it gives UNSET.
      ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;
      // use the currency of the first amount that is set

      if (amountAuthorized != null)
      {
         return amountAuthorized.getCurrencyCode();
      }
      if (baseAmount != null)
      {
         return baseAmount.getCurrencyCode();
      }
      if (surchargeAmount != null)
      {
         return surchargeAmount.getCurrencyCode();
      }
      if (serviceFeeAmount != null)
      {
         return serviceFeeAmount.getCurrencyCode();
      }
      if (gratuity != null)
      {
         return gratuity.getCurrencyCode();
      }

      return currencyCode;
   }

   public void addProcessingResponseFlag(ECLTransactionProcessingResponseFlag responseFlag)
   {
      // Null is skipped because EnumSet.add(null) throws NullPointerException.
      if (responseFlag != null)
      {
         processingResponseFlags.add(responseFlag);
      }
   }

   public EnumSet<ECLTransactionProcessingResponseFlag> getProcessingResponseFlags()
   {
      // Returns a copy, so changes by the caller never reach this outcome's flags; copyOf of an
      // EnumSet works even when the set is empty.
      return EnumSet.copyOf(processingResponseFlags);
   }

   public String getAttribute(String attribute)
   {
      // Always null here; a subclass may override it.
      return null;
   }

   /**
    * Clearing the id also makes getAmountAuthorized stop adding the fee.
    */
   private void clearServiceFee()
   {
      serviceFeeAmount = null;
      serviceFeeTransactionId = null;
      serviceFeeTransactionApprovalCode = null;
      serviceFeeTransactionDate = null;
   }

   /**
    * The status becomes null here, while validateParameters sets NOT_APPLIED for a builder that is
    * not approved.
    */
   private void clearSurcharge()
   {
      surchargeAmount = null;
      surchargeStatus = null;
   }

   public String getStoreAndForwardIdentifier()
   {
      return storeAndForwardIdentifier;
   }

   public boolean isPartialOrOfflineApproval()
   {
      // True only for these two results; a fully approved result returns false.
      return authorizationResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED ||
         authorizationResult == ECLTransactionAuthorizationResult.APPROVED_OFFLINE;
   }

   /**
    * Gets the purchaser reference of the transaction.
    *
    * @return Purchaser reference value {@link String}
    * @since 6.8.0
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
   public String getPurchaserReference()
   {
      return purchaserReference;
   }

   /**
    * Gets the lodging data of the transaction.
    * @return {@link ECLLodgingData}
    * @since 6.8.0
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
   public ECLLodgingData getLodgingData()
   {
      return lodgingData;
   }

   /**
    * DateTime that an authorization expires
    * @return {@link String}
    * @since 7.0.0
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
   public String getAuthorizationExpirationDateTime()
   {
      return authorizationExpirationDateTime;
   }

   /**
    * Gets the restaurant data of the transaction.
    * @since 7.1.0
    * @return {@link ECLRestaurantData}
    */
   @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
   public ECLRestaurantData getRestaurantData()
   {
      return restaurantData;
   }

   /**
    * Builder to construct a {@link ECLTransactionOutcome}
    */
   public static final class Builder extends GenericBuilder<Builder>
   {
      @Override
      public ECLTransactionOutcome build()
      {
         // Builder does not override validateParameters, which always returns true, so this always
         // creates an outcome; a false result would make it return null.
         return validateParameters() ? new ECLTransactionOutcome(this) : null;
      }

      @Override
      public Builder self()
      {
         // Returns this typed as Builder so chained setters keep the concrete builder type.
         return this;
      }
   }

   /**
    * Generic builder pattern for transaction outcomes
    */
   public static abstract class GenericBuilder<T extends GenericBuilder<T>>
   {
      protected ECLTransactionType transactionType;
      protected ECLTransactionAuthorizationResult authorizationResult;
      protected String identifier;
      protected ECCError error;
      protected String purchaserReference;
      protected ECLLodgingData lodgingData;
      protected String authorizationExpirationDateTime;
      protected ECLRestaurantData restaurantData;

      protected String merchantTransactionReference;
      protected Date date;
      protected Object receiptData;
      protected ECLTenderType tenderType;
      protected ECLMoney amountAuthorized;
      /**
       * Every field here is copied by the outcome constructor; the amount and tax fields are kept
       * only for approved results.
       */
      ECLMoney baseAmount;
      @JsonSetter("surchargeAmount")
      protected ECLMoney surchargeAmount;
      @JsonSetter("surchargeStatus")
      protected ECLSurchargeStatus surchargeStatus;
      protected ECLTransactionAuthorizationMode authorizationMode;
      protected ECLMoney gratuity;
      protected ECLMoney serviceFeeAmount;
      protected String serviceFeeTransactionId;
      protected String serviceFeeTransactionApprovalCode;
      protected Date serviceFeeTransactionDate;
      /**
       * Starts empty but may be replaced by null through taxes(); the constructor checks for that.
       */
      protected Map<ECLTaxType, ECLTax> taxes = new LinkedHashMap<>();
      private String invoiceNumber;
      protected boolean storeAndForwardComplete;
      protected String storeAndForwardIdentifier;

      /**
       * These private fields and invoiceNumber are set only by copy() in this class, because no
       * setter is shown for them.
       */
      private ECCError signatureError;
      private boolean signatureNeeded;
      private boolean signatureSent;
      /**
       * Never null: it starts empty and copy() sets it to an outcome's set, which is created
       * non-null by the outcome constructor.
       */
      private EnumSet<ECLTransactionProcessingResponseFlag> processingResponseFlags = EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
      protected String note;
      protected String clientTransactionIdentifier;
      private ECLSignatureRequestReason signatureActionOnCardReader;

      public T transactionType(ECLTransactionType transactionType)
      {
         this.transactionType = transactionType;
         return self();
      }

      public T authorizationResult(ECLTransactionAuthorizationResult authorizationResult)
      {
         this.authorizationResult = authorizationResult;
         return self();
      }

      public T authorizationMode(ECLTransactionAuthorizationMode authorizationMode)
      {
         this.authorizationMode = authorizationMode;
         return self();
      }

      public T identifier(String identifier)
      {
         this.identifier = identifier;
         return self();
      }

      /**
       * Set the (optional) merchant defined reference
       *
       * @param merchantTransactionReference (optional) merchant transaction reference
       * @return builder
       */
      public T merchantTransactionReference(String merchantTransactionReference)
      {
         this.merchantTransactionReference = merchantTransactionReference;
         return self();
      }

      /**
       * Set the (optional) client defined reference
       *
       * @param clientTransactionIdentifier (optional) client transaction reference
       * @return builder
       */
      public T clientTransactionIdentifier(String clientTransactionIdentifier)
      {
         this.clientTransactionIdentifier = clientTransactionIdentifier;
         return self();
      }

      /**
       * Set the (optional) note passed in the request
       *
       * @param note (optional) note
       * @return builder
       */
      public T note(String note)
      {
         this.note = note;
         return self();
      }

      public T storeAndForwardIdentifier(String storeAndForwardIdentifier)
      {
         this.storeAndForwardIdentifier = storeAndForwardIdentifier;
         return self();
      }

      /**
       * Lets JSON input use "dateTime", the outcome's field name, for this date.
       */
      @JsonAlias("dateTime")
      public T date(Date date)
      {
         this.date = date;
         return self();
      }

      public T invoiceNumber(String invoiceNumber)
      {
         this.invoiceNumber = invoiceNumber;
         return self();
      }

      public T receiptData(Object data)
      {
         this.receiptData = data;
         return self();
      }

      public T tenderType(ECLTenderType tenderType)
      {
         this.tenderType = tenderType;
         return self();
      }

      public T amountAuthorized(ECLMoney amountAuthorized)
      {
         this.amountAuthorized = amountAuthorized;
         return self();
      }

      public T baseAmount(ECLMoney baseAmount)
      {
         this.baseAmount = baseAmount;
         return self();
      }

      public T surchargeAmount(Long amount, ECLMoney surchargeAmount)
      {
         this.surchargeAmount = surchargeAmount;
         // The status is derived from both arguments, and amount is only tested for null. For
         // example, (null, 2.50) gives APPLIED, (null, null) gives NOT_APPLIED, and (250, null)
         // gives DECLINED.
         this.surchargeStatus = (surchargeAmount != null) ? ECLSurchargeStatus.APPLIED : (amount == null) ? ECLSurchargeStatus.NOT_APPLIED : ECLSurchargeStatus.DECLINED;
         return self();
      }

      public T serviceFeeAmount(ECLMoney serviceFeeAmount)
      {
         this.serviceFeeAmount = serviceFeeAmount;
         return self();
      }

      public T serviceFeeTransactionId(String serviceFeeTransactionId)
      {
         this.serviceFeeTransactionId = serviceFeeTransactionId;
         return self();
      }

      public T serviceFeeTransactionApprovalCode(String serviceFeeTransactionApprovalCode)
      {
         this.serviceFeeTransactionApprovalCode = serviceFeeTransactionApprovalCode;
         return self();
      }

      public T serviceFeeTransactionDate(Date serviceFeeTransactionDate)
      {
         this.serviceFeeTransactionDate = serviceFeeTransactionDate;
         return self();
      }

      public T error(ECCError error)
      {
         this.error = error;
         return self();
      }

      public T gratuity(ECLMoney gratuity)
      {
         this.gratuity = gratuity;
         return self();
      }

      public T taxes(Map<ECLTaxType, ECLTax> taxes)
      {
         // Keeps the caller's map reference; the constructor copies its entries later, and null is
         // allowed.
         this.taxes = taxes;
         return self();
      }


      public T purchaserReference(String purchaserReference)
      {
         this.purchaserReference = purchaserReference;
         return self();
      }

      public T lodgingData(ECLLodgingData lodgingData)
      {
         this.lodgingData = lodgingData;
         return self();
      }


      public T restaurantData(ECLRestaurantData restaurantData)
      {
         this.restaurantData = restaurantData;
         return self();
      }


      public T authorizationExpirationDateTime(String authorizationExpirationDateTime)
      {
         this.authorizationExpirationDateTime = authorizationExpirationDateTime;
         return self();
      }


      /**
       * Copies references, not values: the tax map and flag set are shared with the original until
       * the constructor copies them, and objects such as dates stay shared. The outcome's dateTime
       * goes into the builder's date field.
       */
      public T copy(ECLTransactionOutcome original)
      {
         this.transactionType = original.transactionType;
         this.authorizationResult = original.authorizationResult;
         this.identifier = original.identifier;
         this.merchantTransactionReference = original.merchantTransactionReference;
         this.clientTransactionIdentifier = original.clientTransactionIdentifier;
         this.note = original.note;
         this.date = original.dateTime;
         this.receiptData = original.receiptData;
         this.tenderType = original.tenderType;
         this.amountAuthorized = original.amountAuthorized;
         this.baseAmount = original.baseAmount;
         this.surchargeAmount = original.surchargeAmount;
         this.surchargeStatus = original.surchargeStatus;
         this.serviceFeeAmount = original.serviceFeeAmount;
         this.serviceFeeTransactionId = original.serviceFeeTransactionId;
         this.serviceFeeTransactionApprovalCode = original.serviceFeeTransactionApprovalCode;
         this.serviceFeeTransactionDate = original.serviceFeeTransactionDate;
         this.authorizationMode = original.authorizationMode;
         this.gratuity = original.gratuity;
         this.taxes = original.taxesByType;
         this.invoiceNumber = original.invoiceNumber;
         this.error = original.error;
         this.storeAndForwardComplete = original.storeAndForwardComplete;
         this.storeAndForwardIdentifier = original.storeAndForwardIdentifier;
         this.purchaserReference = original.purchaserReference;
         this.lodgingData = original.lodgingData;
         this.authorizationExpirationDateTime = original.authorizationExpirationDateTime;
         this.restaurantData = original.restaurantData;
         this.signatureError = original.signatureError;
         this.signatureNeeded = original.signatureNeeded;
         this.signatureSent = original.signatureSent;
         this.signatureActionOnCardReader = original.signatureActionOnCardReader;
         // This is the original's own set; the constructor's EnumSet.copyOf keeps the new outcome
         // separate.
         this.processingResponseFlags = original.processingResponseFlags;
         return self();
      }

      public abstract ECLTransactionOutcome build();

      /**
       * Changes the builder in place before construction, and the order matters: the service-fee
       * rule runs second and wins. For example, a declined result with id "SF1" ends with a null
       * surcharge status, not NOT_APPLIED.
       */
      public boolean validateParameters()
      {
         // no surcharge on a transaction that is not approved
         if (!ECLTransactionAuthorizationResult.isApproved(authorizationResult))
         {
            this.surchargeStatus = ECLSurchargeStatus.NOT_APPLIED;
            this.surchargeAmount = null;
         }
         // a service fee transaction excludes a surcharge
         if (!ECLStringUtil.isNullOrEmpty(serviceFeeTransactionId, false))
         {
            this.surchargeStatus = null;
            this.surchargeAmount = null;
         }
         return true;
      }


      /**
       * Each concrete builder returns this, so the setters above return the subclass type.
       */
      public abstract T self();
   }
}
