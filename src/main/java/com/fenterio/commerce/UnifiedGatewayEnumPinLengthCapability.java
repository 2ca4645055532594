/*
 * Maps each card-reader PIN length capability to a lowercase wire name that Jackson writes through
 * toString, and converts a Commerce value back to a constant through a reverse lookup map. The
 * static block fills that map after every constant exists, keyed by each constant's Commerce
 * value. The conversion method then reads the map and falls back to UNKNOWN when it finds nothing.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public enum UnifiedGatewayEnumPinLengthCapability
{
   UNKNOWN( "unknown", ECLCardReaderPinLengthCapability.UNKNOWN ),
   NONE( "none", ECLCardReaderPinLengthCapability.NONE ),
   FOUR( "four", ECLCardReaderPinLengthCapability.FOUR ),
   FIVE( "five", ECLCardReaderPinLengthCapability.FIVE ),
   SIX( "six", ECLCardReaderPinLengthCapability.SIX ),
   SEVEN( "seven", ECLCardReaderPinLengthCapability.SEVEN ),
   EIGHT( "eight", ECLCardReaderPinLengthCapability.EIGHT ),
   NINE( "nine", ECLCardReaderPinLengthCapability.NINE ),
   TEN( "ten", ECLCardReaderPinLengthCapability.TEN ),
   ELEVEN( "eleven", ECLCardReaderPinLengthCapability.ELEVEN ),
   TWELVE( "twelve", ECLCardReaderPinLengthCapability.TWELVE );

   /**
    * Keyed by each constant's Commerce value; if two constants ever shared one, the later constant
    * in declaration order would overwrite the earlier entry.
    */
   static final HashMap<ECLCardReaderPinLengthCapability, UnifiedGatewayEnumPinLengthCapability> byCommerceCapability =
      new HashMap<ECLCardReaderPinLengthCapability, UnifiedGatewayEnumPinLengthCapability>();

   final String wireName;
   final ECLCardReaderPinLengthCapability commerceCapability;

   UnifiedGatewayEnumPinLengthCapability( String wireName, ECLCardReaderPinLengthCapability commerceCapability )
   {
      this.wireName = wireName;
      this.commerceCapability = commerceCapability;
   }

   @Override
   @JsonValue
   public String toString()
   {
      // This is the value Jackson writes because of @JsonValue, so FOUR serializes as "four".
      return wireName;
   }

   /**
    * Convert Commerce pin length capability enumerated value to our enumerated value.
    *
    * @param commercePinLengthCapability Commerce pin length capability enumerated value.
    * @return Value for {@link UnifiedGatewayEnumPinLengthCapability commercePinLengthCapability}, or
    *         {@link #UNKNOWN} if there is no match.
    */
   public static UnifiedGatewayEnumPinLengthCapability getPinLengthCapabilityFromCommercePinLengthCapability(
      ECLCardReaderPinLengthCapability commercePinLengthCapability )
   {
      UnifiedGatewayEnumPinLengthCapability presentationValue = byCommerceCapability.get( commercePinLengthCapability );
      if ( presentationValue != null )
      {
         return presentationValue;
      }

      // Reached when the map has no entry for the argument, so callers get UNKNOWN instead of
      // null.
      return UnifiedGatewayEnumPinLengthCapability.UNKNOWN;
   }

   static
   {
      // The map is filled here rather than in the constructor because the static field is still
      // null while the constants are being constructed.
      for ( UnifiedGatewayEnumPinLengthCapability value : values() )
      {
         byCommerceCapability.put( value.commerceCapability, value );
      }
   }
}
