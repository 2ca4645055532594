package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumerates the possible steps that are encoded into the 'A6 EMV' message.  'A6 EMV' can be used to either start 
 * processing an EMV transaction, or to respond to a request for information.  When it is used to start processing an 
 * EMV transaction this is the initial step, EMV_START.  During EMV processing, when the device would like to get 
 * information from the client, it responds with a different step.   
 */
public enum IngenicoEmvTransactionStep {
   /**
    * Indicates an unknown transaction step.
    */
   UNKNOWN("-1"),
   /**
    * The initial transaction step the device uses when EMV processing begins. 
    */
   EMV_START("A"),
   LANGUAGE_SELECTION("B"),
   APPLICATION_SELECTION("C"),
   APPLICATION_SELECTION_CONFIRMATION("D"),
   APPLICATION_FINAL_SELECTION("E"),
   GET_TRANSACTION_AMOUNT("F"),
   SET_PROPRIETARY_TAGS_AT_APPLICATION_SELECTION("G"),
   READ_APPLICATION_DATA_PAN_READY("H"),
   SET_PAYMENT_TYPE("I"),
   GET_CASHBACK_AMOUNT("J"),
   READ_APPLICATION_DATA_CHANGE_TRANSACTION_AMOUNT("K"),
   AMOUNT_CONFIRMATION("L"),
   ACCOUNT_SELECTION("M"),
   OFFLINE_PIN_ENTRY("N"),
   ONLINE_PIN_ENTRY("O"),
   /**
    * A step in EMV processing when the terminal has finished processing the transaction and wants to send information 
    * to the client about the transaction.
    */
   LAST_TRANSACTION_DATA_REQUEST("P"),
   TERMINAL_ACTION_ANALYSIS("Q"),
   /**
    * The terminal is reaching out to authorize this transaction with the host.  The result can be approved or denied.
    */
   ONLINE_AUTHORIZATION_IN_PROGRESS("R"),
   EMV_STOP("S"),
   TRANSACTION_COMPLETE("U"),
   CONTACTLESS_ONLINE_PIN("c")
   ;
   
   private String id;
   /**
    * Filled once by the static block. Keys are matched case-sensitively, so "c"
    * (CONTACTLESS_ONLINE_PIN) and "C" (APPLICATION_SELECTION) stay distinct.
    */
   private static final Map<String, IngenicoEmvTransactionStep> stepsById = new HashMap<String, IngenicoEmvTransactionStep>();
   
   static {
      // Runs after every constant is built, so each id is already set. If two constants shared an
      // id, the later one would replace the earlier in the map.
      for (IngenicoEmvTransactionStep step : EnumSet.allOf(IngenicoEmvTransactionStep.class)) {
         stepsById.put(step.getId(), step);
      }      
   }
   
   private IngenicoEmvTransactionStep(String id) {
      this.id = id;
   }

   /**
    * This field is encoded into the 'A6 EMV' field.
    * 
    * @return the identifier used for transmission by Ingenico and for lookup
    */
   public String getId() {
      return id;
   }
   
   /**
    * Returns UNKNOWN for null, empty or unrecognised ids, and never returns null. Ids must match
    * case exactly.
    */
   public static IngenicoEmvTransactionStep getTransactionStepById(String id) {
      if ((id == null) || id.isEmpty()) {
         return UNKNOWN;
      }
      
      if (stepsById.containsKey(id)) {
         return stepsById.get(id);
      }
      
      return UNKNOWN;
   }
}
