package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Directive telling the processor what to do with a transaction.
 */
public enum UnifiedGatewayEnumProcessorDirective
{
   /**
    * Do nothing unusual with the transaction.
    */
   NONE("none"),

   /**
    * Submit a reversal for the transaction.
    */
   REVERSAL("reversal"),

   /**
    * The lone semicolon lets constants be added with a trailing comma.
    */
   ;

   final String wireName;

   UnifiedGatewayEnumProcessorDirective( final String wireName )
   {
      this.wireName = wireName;
   }

   @Override
   @JsonValue
   public String toString()
   {
      // JSON uses the wire name.
      return wireName;
   }
}
