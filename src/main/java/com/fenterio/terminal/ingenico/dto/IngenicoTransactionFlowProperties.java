/*
 * Holds the settings of one card reader transaction flow: origin, reader modes, allowed payment
 * and account types, gratuity, cashback, signature rules, AVS, surcharge bypass, currency
 * conversion support and time zone. The collection fields are final and never null. Their setters
 * clear the collection and then copy the new contents in, and their getters return the live
 * collection, so whatever a caller changes through a getter becomes part of these settings. Most
 * flags default to false and most references to null. The exceptions are reverse allowed and AVS
 * required for manual key entry, which both default to true.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.ECLTransactionType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class IngenicoTransactionFlowProperties {
   
   /**
    * Each of these stays null or false until its setter is called.
    */
   private ECLCardReaderTransactionOrigin   origin;
   private CardReaderModes                  supportedCardReaderModes;
   private String                           originalTransactionAid;
   private ECLTriState                      cardPresent;
   private ECLSignatureOption               signatureOption;
   private String                           avsZip;
   private boolean                          bypassSurchargeIfAllowed;
   private boolean                          dccSupported;
   private ECLTimeZone                      timeZone;
   private ECLTransactionType               commerceTransactionType;
   
   // Payment-related values
   private IngenicoTransactionType              transactionType = null;
   /**
    * Final and empty at first. Its contents are replaced by setAllowedPaymentTypes and can also be
    * changed through the set that the getter returns.
    */
   private final EnumSet<IngenicoPaymentType>   allowedPaymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);
   /**
    * No setter replaces this set. It is filled only through the live set returned by
    * getAllowedAccountTypes.
    */
   private final EnumSet<IngenicoAccountType>   allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);
   
   // Tip / gratuity-related values
   private ECLMoney                         transactionBaseAmount = null;
   private boolean                          useGratuityFlow = false;
   /**
    * Final list that setGratuityQuickValues refills in place.
    */
   private final List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<ECLGratuityQuickValue>();
   private boolean                          gratuityCustomEntryAllowed = false;
   
   // Cashback-related values
   private boolean                          cashbackSupported = false;
   private ECLMoney                         cashBackLimit = null;
   
   // Signature-related values
   private final List<IngenicoTransactionFlowSignatureRule> transactionFlowSignatureRules = 
                                                      new ArrayList<IngenicoTransactionFlowSignatureRule>();

   // Reverse allowed flag
   private boolean                          reverseAllowed = true;

   // Skip amount prompt for card entry flag
   private boolean                          skipAmountOnCardEntryPrompt = false;

   // AVS required for manual key transactions
   private boolean                          requireAvsForManualKeyTransaction = true;

   public void setOriginalTransactionAid(String aid) {
      originalTransactionAid = aid;
   }
   
   public CardReaderModes getSupportedCardReaderModes() {
      return supportedCardReaderModes;
   }
   
   public void setSupportedCardReaderModes(CardReaderModes cardReaderModes) {
      supportedCardReaderModes = cardReaderModes;
   }
   
   public IngenicoTransactionType getTransactionType() {
      return transactionType;
   }
   
   public void setTransactionType(IngenicoTransactionType transactionType) {
      this.transactionType = transactionType;
   }
    
   public EnumSet<IngenicoPaymentType> getAllowedPaymentTypes() {
      return allowedPaymentTypes;
   }
   
   public void setAllowedPaymentTypes(EnumSet<IngenicoPaymentType> paymentTypes) {
      // The final set is refilled rather than replaced, so any reference a caller got earlier from
      // the getter shows the new contents. Later changes to the caller's own set are not seen.
      // Passing null leaves the set empty; for example, setting {A, B} and then null leaves it
      // empty.
      allowedPaymentTypes.clear();
      if(paymentTypes != null) {
         allowedPaymentTypes.addAll(paymentTypes);
      }
   }

   public ECLCardReaderTransactionOrigin getOrigin() {
      return origin;
   }

   public void setOrigin(ECLCardReaderTransactionOrigin origin) {
      this.origin = origin;
   }

   public EnumSet<IngenicoAccountType> getAllowedAccountTypes() {
      return allowedAccountTypes;
   }
   
   public ECLMoney getTransactionBaseAmount() {
      return transactionBaseAmount;
   }
   
   public void setTransactionBaseAmount(ECLMoney baseAmount) {
      this.transactionBaseAmount = baseAmount;
   }
   
   public boolean useGratuityFlow() {
      return useGratuityFlow;
   }
   
      
   public void setUseGratuityFlow(boolean useGratuity) {
      this.useGratuityFlow = useGratuity;
   }
   
   public void setGratuityQuickValues(List<ECLGratuityQuickValue> tipQuickValues) {
      // Same clear-then-copy pattern as setAllowedPaymentTypes. Null empties the list, and the
      // order of the argument's elements is kept.
      this.gratuityQuickValues.clear();
      if(tipQuickValues != null) {
         this.gratuityQuickValues.addAll(tipQuickValues);
      }
   }
   
   public void setGratuityCustomEntryAllowed(boolean customEntryAllowed) {
      this.gratuityCustomEntryAllowed = customEntryAllowed;
   }
   
   public List<ECLGratuityQuickValue> getGratuityQuickValues() {
      return gratuityQuickValues;
   }
   
   public boolean isGratuityCustomEntryAllowed() {
      return gratuityCustomEntryAllowed;
   }
   
   public void setCashbackSupported(boolean cashbackSupported) {
      this.cashbackSupported = cashbackSupported;
   }

   public void setCashBackLimit(ECLMoney cashbackLimit) {
      this.cashBackLimit = cashbackLimit;
   }
   
   /**
    * Returns the live list, which is the only way to remove or reorder rules.
    */
   public List<IngenicoTransactionFlowSignatureRule> getTransactionFlowSignatureRules() {
      return transactionFlowSignatureRules;
   }
      
   public void addTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRule rule) {
      // Appends in call order. Null and duplicate rules are accepted as given.
      transactionFlowSignatureRules.add(rule);
   }
   
   public String getAvsZip() {
      return avsZip;
   }
   
   public void setAvsZip(String avsZip) {
      this.avsZip = avsZip;
   }
   
   public ECLTriState getCardPresent() {
      return cardPresent;
   }
   
   public void setCardPresent(ECLTriState cardPresent) {
      this.cardPresent = cardPresent;
   }
      
   public ECLSignatureOption getSignatureOption() {
      return signatureOption;
   }
   
   public void setSignatureOption(ECLSignatureOption signatureOption) {
      this.signatureOption = signatureOption;
   }

   public boolean isReverseAllowed() {
      return reverseAllowed;
   }
   
   public void setReverseAllowed(boolean isAllowed) {
      this.reverseAllowed = isAllowed;
   }

   /**
    * @return the skipAmountOnCardEntryPrompt
    */
   public boolean getSkipAmountOnCardEntryPrompt() {
      return skipAmountOnCardEntryPrompt;
   }

   /**
    * @param skipAmountOnCardEntryPrompt the skipAmountOnCardEntryPrompt to set
    */
   public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt) {
      this.skipAmountOnCardEntryPrompt = skipAmountOnCardEntryPrompt;
   }
   
   public void setBypassSurchargeIfAllowed(boolean bypassSurchargePreference) {
	   this.bypassSurchargeIfAllowed = bypassSurchargePreference;
   }
   
   public boolean getBypassSurchargeIfAllowed() {
	   return bypassSurchargeIfAllowed;
   }
   
   public void setDccSupported(boolean dccSupported) {
	   this.dccSupported = dccSupported;
   }
   
   public boolean getDccSupported() {
	   return this.dccSupported;
   }

   public void setTimeZone(ECLTimeZone timeZone) {
	   this.timeZone = timeZone;
   }
   
   public ECLTimeZone getTimeZone() {
	   return timeZone;
   }
   
   public boolean getRequireAvsForManualKeyTransaction() {
      return this.requireAvsForManualKeyTransaction;
   }
   
   public void setRequireAvsForManualKeyTransaction(boolean value) {
      this.requireAvsForManualKeyTransaction = value;
   }
   
   public void setCommerceTransactionType(ECLTransactionType transactionType) {
      this.commerceTransactionType = transactionType;
   }
   
   public ECLTransactionType getCommerceTransactionType() {
	      return this.commerceTransactionType;
   }

   
}
