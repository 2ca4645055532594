package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonValue;

@SuppressWarnings( "PackageVisibleField" )
public enum UnifiedGatewayEnumTriState
{
   /**
    * The wire names are the strings "true", "false" and "unknown", not JSON booleans.
    */
   TRUE( "true", ECLTriState.YES ),
   FALSE( "false", ECLTriState.NO ),
   UNKNOWN( "unknown", ECLTriState.UNKNOWN ),

   ;

   final String wireName;
   final ECLTriState commerceState;

   UnifiedGatewayEnumTriState( String wireName, ECLTriState commerceState )
   {
      this.wireName = wireName;
      this.commerceState = commerceState;
   }

   @Override
   @JsonValue
   public String toString()
   {
      return wireName;
   }

   public ECLTriState getCommerceState()
   {
      return commerceState;
   }

   /**
    * Test whether the tri-state enumeration is {@link #FALSE}.
    *
    * @param obj The object.  If {@code null} then the object is treated as "UNKNOWN".
    * @return {@code true} if and only if the object is {@link #FALSE}
    */
   public static boolean isFalse( UnifiedGatewayEnumTriState obj )
   {
      // Null and UNKNOWN both give false, so a result of false here does not mean TRUE.
      return FALSE == obj;
   }
}
