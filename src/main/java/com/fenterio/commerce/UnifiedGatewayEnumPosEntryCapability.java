/*
 * Pairs four card entry methods with Commerce card entry types and with camel-case wire names that
 * Jackson emits through toString. A static block fills the reverse map once the constants exist,
 * and the lookup method reads from it.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public enum UnifiedGatewayEnumPosEntryCapability
{
   KEY_ENTRY( "keyEntry", ECLCardEntryType.MANUALLY_ENTERED ),
   MAGNETIC_STRIPE( "magneticStripe", ECLCardEntryType.SWIPE ),
   EMV_CONTACT( "emvContact", ECLCardEntryType.EMV_CONTACT ),
   EMV_CONTACTLESS( "emvContactless", ECLCardEntryType.EMV_PROXIMITY );

   static final HashMap<ECLCardEntryType, UnifiedGatewayEnumPosEntryCapability> byCommerceEntryType =
      new HashMap<ECLCardEntryType, UnifiedGatewayEnumPosEntryCapability>();

   final String wireName;
   final ECLCardEntryType commerceEntryType;

   UnifiedGatewayEnumPosEntryCapability( String wireName, ECLCardEntryType commerceEntryType )
   {
      this.wireName = wireName;
      this.commerceEntryType = commerceEntryType;
   }

   @Override
   @JsonValue
   public String toString()
   {
      return wireName;
   }

   /**
    * Convert Commerce use card entry type enumerated value to our enumerated value.
    *
    * @param entryType Commerce use card entry type enumerated value.
    * @return Value for {@link UnifiedGatewayEnumPosEntryCapability entryType}.
    */
   public static UnifiedGatewayEnumPosEntryCapability getPosEntryCapabilityFromCommerceCardEntryType(
      ECLCardEntryType entryType )
   {
      // Unlike the PIN length lookup, there is no fallback here: any entry type outside the four
      // mapped ones yields null, which callers must handle.
      return byCommerceEntryType.get( entryType );
   }

   static
   {
      for ( UnifiedGatewayEnumPosEntryCapability value : values() )
      {
         byCommerceEntryType.put( value.commerceEntryType, value );
      }
   }
}
