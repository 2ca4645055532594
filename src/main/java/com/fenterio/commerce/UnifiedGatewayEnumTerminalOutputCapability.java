/*
 * Maps the terminal's two output capabilities, printer and display, between Commerce values and
 * the wire names used in JSON. A static block fills a reverse map once the constants exist, and
 * the conversion method reads from it.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public enum UnifiedGatewayEnumTerminalOutputCapability
{
   PRINTER("printer", ECLTerminalOutputCapability.PRINTER),
   DISPLAY("display", ECLTerminalOutputCapability.DISPLAY);

   static final HashMap<ECLTerminalOutputCapability, UnifiedGatewayEnumTerminalOutputCapability>
      byCommerceCapability = new HashMap<ECLTerminalOutputCapability, UnifiedGatewayEnumTerminalOutputCapability>();

   final String wireName;
   final ECLTerminalOutputCapability commerceCapability;

   UnifiedGatewayEnumTerminalOutputCapability( String wireName, ECLTerminalOutputCapability commerceCapability )
   {
      this.wireName = wireName;
      this.commerceCapability = commerceCapability;
   }

   @Override
   @JsonValue
   public String toString()
   {
      return wireName;
   }

   /**
    * Convert Commerce terminal output capability enumerated value to our enumerated value.
    *
    * @param commerceTerminalOutputCapability Commerce terminal output capability enumerated value.
    * @return Value for {@link UnifiedGatewayEnumTerminalOutputCapability commerceTerminalOutputCapability}.
    */
   public static UnifiedGatewayEnumTerminalOutputCapability getTerminalOutputCapabilityFromCommerceTerminalOutputCapability(
      ECLTerminalOutputCapability commerceTerminalOutputCapability )
   {
      // Returns null, not a default, for any value that has no entry in the map.
      return byCommerceCapability.get( commerceTerminalOutputCapability );
   }

   static
   {
      // The map is filled here rather than in the constructor because the static map is still null
      // while the constants are being constructed.
      for ( UnifiedGatewayEnumTerminalOutputCapability value : values() )
      {
         byCommerceCapability.put( value.commerceCapability, value );
      }
   }
}
