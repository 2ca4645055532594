/*
 * Maps the single-character identifiers exchanged with the reader to payment types and classifies
 * the two EBT types. The lookup map is filled once, in a static block, from every constant.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Payment types identified by the single-character values exchanged with the Ingenico device.
 */
public enum IngenicoPaymentType {
   DEBIT("A"),
   CREDIT("B"),
   EBT_CASH_BENEFIT("C"),
   EBT_FOOD_STAMP("D"),
   STORE_CHARGE("E"),
   LOYALTY("F"),
   PAYPAL("G"),
   EMV("H")
   ;
   
   private String id;
   private static final Map<String, IngenicoPaymentType> typesById = new HashMap<String, IngenicoPaymentType>();
   
   static {
      for (IngenicoPaymentType type : EnumSet.allOf(IngenicoPaymentType.class)) {
         typesById.put(type.getId(), type);
      }
   }
   
   private IngenicoPaymentType(String id) {
      this.id = id;
   }
   
   public String getId() {
      return id;
   }
   
   /**
    * A plain map lookup, so an identifier with no matching constant, including null, returns null
    * rather than a default value.
    */
   public static IngenicoPaymentType getPaymentTypeById(String id) {
      return typesById.get(id);
   }
   
   /**
    * A null type gives false; only EBT_CASH_BENEFIT and EBT_FOOD_STAMP give true.
    */
   public static boolean isEbt(IngenicoPaymentType type) {
      if (type != null) {
         return ((EBT_CASH_BENEFIT == type) || (EBT_FOOD_STAMP == type));
      }
      else {
         return false;
      }
   }

   /**
    * A null set gives false; otherwise the result is true if either EBT constant is present.
    */
   public static boolean isEbt(EnumSet<IngenicoPaymentType> paymentTypes) {
      if (paymentTypes != null) {
         return (paymentTypes.contains(EBT_CASH_BENEFIT) || paymentTypes.contains(EBT_FOOD_STAMP)); 
      }
      else {
         return false;
      }
   }
}
