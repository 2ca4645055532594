package com.fenterio.terminal.ingenico;

/**
 * Predefined screens that can be presented on Ingenico devices, each with a display time and a prompt identifier.
 */
public enum IngenicoPredefinedMessageType {
   /**
    * The first argument is the display time in seconds. A value of zero or less keeps the screen
    * up until something replaces it; for example, -1 on AUTHORIZING.
    */
   AUTHORIZING(-1,"309"),
   AUTHORIZING_DO_NOT_REMOVE_CARD(-1,"280"),
   CARD_READ_CANCELLED(-1,"32"),
   PROCESSING(-1, "2"),
   ENTRY_TIMEOUT_TXN_CANCELLED(2,"212"),
   INPUT_ACCEPTED(2, "93"),
   TXN_CANCELLED(3, "23"),
   TXN_DECLINED(1,"22"),
   TXN_APPROVED(1, "21"),
   MSD_CONTACTLESS_NOT_ACCEPTED(1, "25"),
   TXN_PARTIALLY_APPROVED(1, "269"),
   TXN_APPROVED_WITHOUT_SURCHARGE(3, "252"),
   INVALID_PIN_REENTER(3, ""),
   WAIT_PLEASE(-1, "172"),
   THANK_YOU(3,"394"),
   DEVICE_UPDATING(-1, ""),
   REMOVE_CARD(-1,"292"),
   PLEASE_REMOVE_CARD(-1,"268")
   ;
   
   private final String promptId;
   private final int displayTime;
   
   IngenicoPredefinedMessageType(int displayTime, String promptId) {
      this.displayTime = displayTime;
      this.promptId = promptId;
   }

   /**
    * If less than or equal to zero, then the message remains up until some other operation explicitly replaces it.
    * 
    * @return the time, in seconds, until this message is replaced with something else
    */
   public Integer getDisplayTime() {
      // Boxed from the int field, so the result is never null.
      return displayTime;
   }

   /**
    * @return an identifier associated with this type of message
    */
   public String getPromptId() {
      return promptId;
   }
}
