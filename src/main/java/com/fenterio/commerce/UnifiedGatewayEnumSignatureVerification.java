package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How signature verification is done.
 */
public enum UnifiedGatewayEnumSignatureVerification
{
   /**
    * Do not perform signature verification.
    */
   DISABLED( "disabled", ECLSignatureOption.DISABLED ),

   /**
    * Signature verification is optional.
    */
   OPTIONAL( "optional", ECLSignatureOption.OPTIONAL ),

   /**
    * Signature verification only for magnetic-stripe reads.
    */
   MAG_STRIPE_ONLY( "magneticStripeOnly", ECLSignatureOption.ENABLED_MSR_ONLY ),

   /**
    * Signature verification for all cards.
    */
   ALWAYS( "always", ECLSignatureOption.ENABLED_ALL ),

   ;

   final String wireName;
   final ECLSignatureOption commerceSignatureOption;

   UnifiedGatewayEnumSignatureVerification( String wireName, ECLSignatureOption commerceSignatureOption )
   {
      this.wireName = wireName;
      this.commerceSignatureOption = commerceSignatureOption;
   }

   @Override
   @JsonValue
   public String toString()
   {
      return wireName;
   }

   /**
    * Only this direction is provided; nothing maps a Commerce signature option back to a constant
    * here.
    */
   public ECLSignatureOption getCommerceSignatureOption()
   {
      return commerceSignatureOption;
   }
}
