/*
 * Carries the payment details of one authorization request: transaction, payment and account
 * types, the card data, PIN data and the AVS zip. Storing card data also derives the posEntryMode
 * and trackDataFormat fields inherited from IngenicoTransactionFlowAuthorizationRequestBase, so
 * those base values follow the last non-null card read.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoTransactionFlowAuthorizationRequest extends IngenicoTransactionFlowAuthorizationRequestBase {
   
   /**
    * Each field stays null until its setter is called.
    */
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

   /**
    * The entry mode and the track data format follow the card read.
    */
   public void setCardData(IngenicoCardData cardData) {
      this.cardData = cardData;
      // When cardData is null, the card reference is cleared but the entry mode and track format
      // from an earlier card are kept.
      if (cardData != null) {
         trackDataFormat = cardData.getTrackDataFormat();
         posEntryMode = toPosEntryMode(cardData);
      }
   }

   private static ECLPosEntryMode toPosEntryMode(IngenicoCardData cardData) {
      // Swipe fallback is tested first, so a fallback read maps to EMV_CHIP_MSR_FALLBACK whatever
      // its card source is.
      if (cardData.isSwipeFallback()) {
         return ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK;
      }
      // A switch on a null enum would throw a NullPointerException, so a missing source is mapped
      // to UNKNOWN before the switch. For example, CHIP_CONTACT gives EMV_CHIP_WITH_CVV_OR_ICVV
      // and MOBILE gives MSD_PROXIMITY.
      if (cardData.getCardSource() == null) {
         return ECLPosEntryMode.UNKNOWN;
      }
      switch (cardData.getCardSource()) {
         case SWIPE:
         case SWIPE2:
            return ECLPosEntryMode.SWIPED;
         case MANUAL_ENTRY:
            return ECLPosEntryMode.MANUAL_ENTRY_CARD_PRESENT;
         case MSD_PROXIMITY:
         case MOBILE:
            return ECLPosEntryMode.MSD_PROXIMITY;
         case CHIP_PROXIMITY:
            return ECLPosEntryMode.EMV_CHIP_PROXIMITY;
         case CHIP_CONTACT:
         case QUICK_CHIP_CONTACT:
            return ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;
         // Any card source not listed above maps to UNKNOWN.
         default:
            return ECLPosEntryMode.UNKNOWN;
      }
   }

   public IngenicoPinData getPinData() {
      return pinData;
   }

   public void setPinData(IngenicoPinData pinData) {
      this.pinData = pinData;
   }

   public String getAvsZip() {
      return avsZip;
   }

   public void setAvsZip(String avsZip) {
      this.avsZip = avsZip;
   }

   public ECLLanguageInformation getTransactionLanguage() {
      return transactionLanguage;
   }
}
