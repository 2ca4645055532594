/*
 * Runs the gratuity prompt sequence for a transaction. start seeds default quick values when none
 * are set and shows the selection prompt. Each prompt's listener posts its result to the
 * dispatcher, which then leads to one of three paths. A quick value or custom entry reaches the
 * confirmation prompt. Accepting stores the gratuity and resumes processing through the
 * transaction processor. Cancelling returns to selection, and any error fails the transaction
 * through the card-reader listener. Every step goes through delegate, which starts as this and can
 * be swapped with setDelegate.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLGratuitySelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLUiFramework;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GratuityController {
   private static final Logger logger = LoggerFactory.getLogger(GratuityController.class);
   private static final CommerceLogger commerceLogger;
   /**
    * Every step transition, including those made by the inner listeners, is called through this
    * reference, so a replacement sees and can override each step.
    */
   private GratuityController delegate;
   private final ECLDispatcher dispatcher;
   private final ECLTransactionProcessorInterface transactionProcessor;
   private final CardReaderToTransactionListener cardReaderListener;
   private final ECLTransactionProcessingListener processingListener;
   private final ECLUiFramework uiFramework;
   private final CurrencyTransaction transaction;
   private final Tender tender;

   GratuityController(ECLDispatcher dispatcher, ECLTransactionProcessorInterface transactionProcessor, CardReaderToTransactionListener cardReaderListener, ECLTransactionProcessingListener processingListener, ECLUiFramework uiFramework, CurrencyTransaction transaction, Tender tender) {
      this.delegate = this;
      this.dispatcher = dispatcher;
      this.transactionProcessor = transactionProcessor;
      this.cardReaderListener = cardReaderListener;
      this.processingListener = processingListener;
      this.uiFramework = uiFramework;
      this.transaction = transaction;
      this.tender = tender;
   }

   void setDelegate(GratuityController delegate) {
      this.delegate = delegate;
   }

   void start() {
      // The list must not be null; an empty list is replaced with the default percentages before
      // the first prompt, so selection always has values to show.
      if (this.transaction.getGratuityQuickValues().isEmpty()) {
         this.transaction.setGratuityQuickValues(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
      }

      this.delegate.showSelectionPrompt();
   }

   void showSelectionPrompt() {
      // Shows the total before gratuity; a new listener is created for every display, so
      // re-showing after a language change or cancel needs no reset.
      ECLGratuitySelectionPayload payload = new ECLGratuitySelectionPayload(this.transaction.getTotal(), this.transaction.getGratuityQuickValues(), this.transaction.isGratuityCustomAmountEntryAllowed(), false);
      this.uiFramework.displayGratuitySelectionPrompt(payload, this.transaction.getLanguageInformation(), new GratuityController.GratuitySelectionListener());
   }

   void showCustomAmountPrompt() {
      ECLNumberInputPayload payload = new ECLNumberInputPayload("PleaseEnterNewAmount", "Please enter new amount:", ECLNumberInputPayload.NumberInputType.MONEY, 0, 10, this.transaction.getCurrencyCode());
      // The entered value returns as a string payload to
      // GratuityCustomAmountListener.handleCustomAmountInput.
      this.uiFramework.displayGratuityCustomizedAmountPrompt(payload, this.transaction.getLanguageInformation(), new GratuityController.GratuityCustomAmountListener());
   }

   void confirmGratuity(ECLMoney gratuityMoney) {
      // The prompt shows total plus gratuity, e.g. a total of 1000 and a gratuity of 150 shows
      // 1150. The listener keeps only the 150, which is what gets stored.
      ECLMoney total = ECLMoneyUtil.add(this.transaction.getTotal(), gratuityMoney);
      this.uiFramework.displayGratuityAmountConfirmationPrompt(total, this.transaction.getLanguageInformation(), new GratuityController.GratuityConfirmationListener(gratuityMoney));
   }

   void failTransaction(ECCError error) {
      // A null error becomes a generic transaction failure, so the card-reader listener always
      // receives one non-null error in a single-element list.
      ECCError transactionError = error != null ? error : new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure);
      this.cardReaderListener.transactionDidFail(this.transaction, this.tender, Collections.singletonList(transactionError));
   }

   static {
      // Wraps the slf4j logger so the listeners below log through commerceLogger.
      commerceLogger = CommerceLogger.getLogger(logger, GratuityController.class.getName());
   }

   class GratuitySelectionListener extends ECLGeneralOperationListenerDefaultImplementation {
      @Override
      public void completed(boolean finished, ECLTransactionProgress transactionProgress, ECCError error) {
         // Handling runs on the dispatcher rather than the UI callback thread.
         GratuityController.this.dispatcher.postRunnable(() -> {
            // index of the selected quick value, -1 when gratuity is skipped
            int customAmountAction;
            if (error == null && transactionProgress != null) {
               switch(transactionProgress) {
               case GRATUITY_SELECTION_1_SELECTED:
                  customAmountAction = 0;
                  break;
               case GRATUITY_SELECTION_2_SELECTED:
                  customAmountAction = 1;
                  break;
               case GRATUITY_SELECTION_3_SELECTED:
                  customAmountAction = 2;
                  break;
               case GRATUITY_SELECTION_OTHER_AMOUNT_SELECTED:
                  GratuityController.this.delegate.showCustomAmountPrompt();
                  return;
               case GRATUITY_SELECTION_SKIP_GRATUITY_SELECTED:
                  customAmountAction = -1;
                  break;
               case GRATUITY_SELECTION_CHANGE_LANGUAGE_SELECTED:
                  GratuityController.this.delegate.showSelectionPrompt();
                  return;
               default:
                  GratuityController.commerceLogger.error("GratuitySelectionPromptListener: completed - unexpected response, progress: {}", transactionProgress);
                  GratuityController.this.delegate.failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
                  return;
               }

               // Skip keeps this zero amount in the total's currency, so skipping still passes
               // through confirmation with a zero gratuity.
               ECLMoney gratuityAmount = new ECLMoney(GratuityController.this.transaction.getTotal().getCurrencyCode(), 0L);
               if (customAmountAction >= 0) {
                  // Guards against a button beyond the configured values, e.g. with two quick
                  // values, choosing the third gives index 2, which is not below size 2, so the
                  // tip is rejected as invalid.
                  if (customAmountAction >= GratuityController.this.transaction.getGratuityQuickValues().size()) {
                     GratuityController.this.delegate.failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTipAmountInvalid));
                     return;
                  }

                  ECLGratuityQuickValue quickValue = GratuityController.this.transaction.getGratuityQuickValues().get(customAmountAction);
                  // The amount is computed from the pre-gratuity total.
                  gratuityAmount = ECLGratuityUtil.getQuickValueAmount(quickValue, GratuityController.this.transaction.getTotal());
               }

               GratuityController.this.delegate.confirmGratuity(gratuityAmount);
            } else {
               GratuityController.commerceLogger.error("GratuitySelectionPromptListener: completed - unsuccessful, progress: {}, error: {}", transactionProgress, error);
               // Both a reported error and a null progress end here; failTransaction replaces a
               // null error with a generic failure.
               GratuityController.this.delegate.failTransaction(error);
            }

         });
      }
   }

   class GratuityCustomAmountListener extends ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation {
      @Override
      public void completedWithPayloadReturned(boolean finished, ECLTransactionProgress transactionProgress, ECCError error, Object payload) {
         // The payload must be a String; any other type throws ClassCastException before anything
         // is posted.
         this.handleCustomAmountInput(finished, transactionProgress, error, (String)payload);
      }

      @Override
      public void completed(boolean finished, ECLTransactionProgress transactionProgress, ECCError error) {
         GratuityController.this.dispatcher.postRunnable(() -> {
            // Only a clean cancel goes back to selection; any other plain completion without a
            // payload fails the transaction.
            if (error == null && transactionProgress == ECLTransactionProgress.NUMBER_INPUT_CANCEL) {
               GratuityController.this.delegate.showSelectionPrompt();
            } else {
               GratuityController.commerceLogger.error("GratuityCustomAmountEntryListener: completed - unsuccessful, progress: {}, error: {}", transactionProgress, error);
               GratuityController.this.delegate.failTransaction(error);
            }

         });
      }

      public void handleCustomAmountInput(boolean finished, ECLTransactionProgress transactionProgress, ECCError error, String userInput) {
         GratuityController.this.dispatcher.postRunnable(() -> {
            // Empty input leaves this at zero, so confirming an empty entry gives a zero gratuity.
            long gratuityAmountEntered = 0L;
            if (!ECLStringUtil.isNullOrEmpty(userInput, true)) {
               try {
                  // Long.parseLong rejects decimals, so "12.50" fails the transaction, while "250"
                  // becomes an amount of 250 in the total's currency.
                  gratuityAmountEntered = Long.parseLong(userInput);
               } catch (NumberFormatException e) {
                  GratuityController.commerceLogger.error("GratuityCustomAmountEntryListener: completedWithPayloadReturned - could not parse user input: {}", userInput);
                  GratuityController.this.delegate.failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
                  return;
               }
            }

            ECLMoney gratuityAmount = new ECLMoney(GratuityController.this.transaction.getTotal().getCurrencyCode(), gratuityAmountEntered);
            GratuityController.this.delegate.confirmGratuity(gratuityAmount);
         });
      }
   }

   class GratuityConfirmationListener extends ECLGeneralOperationListenerDefaultImplementation {
      private final ECLMoney money;

      GratuityConfirmationListener(ECLMoney money) {
         this.money = money;
      }

      @Override
      public void completed(boolean finished, ECLTransactionProgress transactionProgress, ECCError error) {
         GratuityController.this.dispatcher.postRunnable(() -> {
            if (error == null && transactionProgress != null) {
               switch(transactionProgress) {
               case GRATUITY_AMOUNT_CONFIRMATION_ACCEPT:
                  // The gratuity is stored before processing continues, so the resumed processing
                  // sees it; the same tender and processing listener are reused.
                  GratuityController.this.transaction.setCardReaderGratuity(this.money);
                  GratuityController.this.transactionProcessor.continueProcessingTransaction(GratuityController.this.transaction, GratuityController.this.tender, GratuityController.this.processingListener);
                  break;
               case GRATUITY_AMOUNT_CONFIRMATION_CANCEL:
                  // Returning to selection lets the customer choose a different gratuity.
                  GratuityController.this.delegate.showSelectionPrompt();
                  break;
               default:
                  GratuityController.commerceLogger.error("GratuityAmountConfirmationListener: completed - unexpected response, progress: {}", transactionProgress);
                  GratuityController.this.delegate.failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
               }
            } else {
               GratuityController.commerceLogger.error("GratuityAmountConfirmationListener: completed - unsuccessful, progress: {}, error: {}", transactionProgress, error);
               GratuityController.this.delegate.failTransaction(error);
            }

         });
      }
   }
}
