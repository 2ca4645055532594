/*
 * Lists the outcomes of a verification check, from matched to unknown, each written to JSON as the
 * lowercase wire name that toString returns.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

public enum UnifiedGatewayEnumVerificationResult
{
   MATCHED( "matched" ),
   UNMATCHED( "unmatched" ),
   UNPROVIDED( "unprovided" ),
   UNSUPPORTED( "unsupported" ),
   UNAVAILABLE( "unavailable" ),
   UNKNOWN( "unknown" ),

   ;

   final String wireName;

   UnifiedGatewayEnumVerificationResult( String wireName )
   {
      this.wireName = wireName;
   }

   @Override
   @JsonValue
   public String toString()
   {
      return wireName;
   }
}
