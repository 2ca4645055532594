package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains values borne into the 'A7 EMV' field with numeric values. 
 */
public enum IngenicoNonEmvTag {
   
   /**
    * Indicates an unknown tag was received.
    */
   UNKNOWN("-1"),
   ENCRYPTED_PAN("FF1D"),
   ENCRYPTED_TRACK_1_DATA("FF1E"),
   ENCRYPTED_TRACK_2_DATA("FF1F"),
   ENCRYPTED_ETB("FF20"),
   ENCRYPTED_TRACK_3_DATA("FF21"),
   ENCRYPTION_MODE("FF25"),
   ACCOUNT_TYPE_INTERAC("1000"),
   PIN_ENTRY_REQUIRED_FLAG("1001"),
   /**
    * If the 1002 tag is "1", then we should ask the user for a signature.  If the tag value is "0", then we don't
    * need a signature.
    */
   SIGNATURE_REQUIRED_FLAG("1002"),
   CONFIRMATION_RESPONSE_CODE("1003"),
   ECR_RESPONSE_AVAILABLE("1004"),
   
   /**
    * A value of "1" indicates the transaction should be processed as a refund.  
    */
   TRANSACTION_TYPE_NON_EMV("1005"),   
   AUTHORIZATION_REQUEST_MAC_VALUE("1006"),
   AUTHORIZATION_RESPONSE_MAC_VALUE("1007"),
   AUTHORIZATION_RESPONSE_TERMINAL_SERIAL_NUMBER("1008"),
   AUTHORIZATION_RESPONSE_BASE24_RESPONSE_CODE("1009"),
   AUTHORIZATION_RESPONSE_APPROVAL_CODE("100A"),
   AUTHORIZATION_RESPONSE_RETRIEVAL_REFERENCE_NUMBER("100B"),
   AUTHORIZATION_RESPONSE_MAC_SESSION_KEY("100C"),
   AUTHORIZATION_RESPONSE_PIN_SESSION_KEY("100D"),   
   USER_LANGUAGE("100E"),
   PIN_ENTRY_SUCCESS_FLAG("100F"),   
   ERROR_RESPONSE_CODE("1010"),   
   AUTHORIZATION_SPECIAL_CASE("1011"),
   TRANSACTION_CONTACTLESS_OUTCOME("1012"),
   /**
    * Provides information about the type of transaction occurring over the contactless interface, whether we are 
    * doing mag stripe, EMV, etc.
    */
   TRANSACTION_CONTACTLESS_PROFILE_UTILIZED("1013"),
   CARD_PAYMENT_TYPE("1014"),
   SUNCOR("1015"),
   US_COMMON_DEBIT_RELATION_FLAG("1016"),
   FALLBACK_MSR_TRACK_1("1017"),
   FALLBACK_MSR_TRACK_2("1018"),
   FALLBACK_MSR_TRACK_3("1019"),
   FALLBACK_MSR_STATUS("101A"),
   CONTACTLESS_ONLINE_PIN_CVM_FLAG("101B"),
   CONTACTLESS_NOCVM_FLAG("101C"),
 
   /**
    * Mobile CVM involves the consumer entering a PIN using a phone over contactless.  
    */
   CONTACTLESS_MOBILE_CVM_FLAG("101D"),
   
   /**
    * The result of the Mobile PIN challenge.
    */
   CONTACTLESS_MOBILE_CVM_RESULT("101E"),
   MOBILE_COUPON_DATA("1020"),
   JCB_OUTCOME_PARAMETER_SET("1021"),
   JCB_UIR_ON_OUTCOME_DATA("1022"),
   JCB_ON_RESTART_DATA("1023"),
   CARD_PAYMENT_TYPE2("9000"),
   CARD_ENTRY_MODE("9001");
   
   String tagId;
   
   /**
    * Keys are stored as declared, in upper case; lookups upper-case their input to match them.
    */
   private static final Map<String, IngenicoNonEmvTag> tagsById = new HashMap<String, IngenicoNonEmvTag>();
   
   static {
      for (IngenicoNonEmvTag tag : EnumSet.allOf(IngenicoNonEmvTag.class)) {
         // Reads the field directly; the constructor has already run for every constant.
         tagsById.put(tag.tagId, tag);
      }
   }
   
   private IngenicoNonEmvTag(String tagId) {
      this.tagId = tagId;
   }
   
   public String getTagId() {
      return tagId;
   }
   
   /**
    * False only for UNKNOWN itself: its id "-1" is mapped back to UNKNOWN.
    */
   public boolean isKnownTag() {
      return isKnownTag(this);
   }
   
   /**
    * The tag must not be null, since its id is read before any lookup.
    */
   public static boolean isKnownTag(IngenicoNonEmvTag tag) {
      return (getTagById(tag.getTagId()) != UNKNOWN);
   }
   
   /**
    * Case-insensitive, so "ff1d" counts as known. Null, unrecognised ids and "-1" all yield false.
    */
   public static boolean isKnownTagId(String tagId) {
      return (getTagById(tagId) != UNKNOWN);
   }
   
   /**
    * Upper-cases before lookup, so "ff1d" resolves to ENCRYPTED_PAN. Never returns null; any miss
    * gives UNKNOWN.
    */
   public static IngenicoNonEmvTag getTagById(String id) {
      if (id != null && tagsById.containsKey(id.toUpperCase())) {
         return tagsById.get(id.toUpperCase());
      }
      return UNKNOWN;
   }
}
