/*
 * Lists the ways a shopper can take part in a transaction, each serialized by Jackson as the wire
 * name toString returns, such as "ecommerce" for E_COMMERCE.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

@SuppressWarnings( "PackageVisibleField" )
public enum UnifiedGatewayEnumShopperInteraction
{
   IN_PERSON( "inPerson" ),
   E_COMMERCE( "ecommerce" ),
   MAIL_ORDER( "mailOrder" ),
   TELEPHONE_ORDER( "telephoneOrder" ),
   MERCHANT_INITIATED( "merchantInitiated" ),

   ;

   final String wireName;

   UnifiedGatewayEnumShopperInteraction( String wireName )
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
