package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

/**
 * Adds payment details to the entry settings in the base class. Every field here starts null, so
 * each getter may return null.
 */
public class IngenicoTransactionFlowAuthorizationRequest extends IngenicoTransactionFlowAuthorizationRequestBase {
   
   private IngenicoTransactionType transactionType = null;
   private IngenicoPaymentType paymentType = null;
   private IngenicoAccountType accountType = null;
   private ECLMoney amount = null;
   private ECLMoney cashbackAmount = null;
   private ECLMoney tipAmount = null;
   private IngenicoCardData cardData = null;
   private IngenicoPinData pinData = null;
   private ECLLanguageInformation transactionLanguage = null;
   private String avsZip;

   
   /**
    * Only the setter exists for this field; no getter is declared in this class.
    */
   public void setTransactionType(IngenicoTransactionType transactionType) {
      this.transactionType = transactionType;
   }

   public IngenicoPaymentType getPaymentType() {
      return paymentType;
   }

   public void setPaymentType(IngenicoPaymentType paymentType) {
      this.paymentType = paymentType;
   }

   public IngenicoAccountType getAccountType() {
      return accountType;
   }

   public void setAccountType(IngenicoAccountType accountType) {
      this.accountType = accountType;
   }

   public IngenicoCardData getCardData() {
      return cardData;
   }

   public IngenicoPinData getPinData() {
      return pinData;
   }

   public String getAvsZip() {
      return avsZip;
   }

   public ECLLanguageInformation getTransactionLanguage() {
      return transactionLanguage;
   }
}
