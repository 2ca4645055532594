/*
 * Names the states a gateway transaction can be reported in, carried in JSON as the wire name, and
 * ties each state to a coarser Commerce authorization result that callers read through the getter.
 * The mapping is many-to-one, so the Commerce result alone cannot recover the state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

@SuppressWarnings( "PackageVisibleField" )
public enum UnifiedGatewayEnumTransactionAuthorizationState
{
   DECLINED( "declined", ECLTransactionAuthorizationResult.DECLINED ),
   AUTHORIZED( "authorized", ECLTransactionAuthorizationResult.APPROVED ),
   /**
    * AUTHORIZED, CAPTURED and SETTLED all collapse to APPROVED, while the voided, expired,
    * delayed, held and pending states give UNKNOWN.
    */
   CAPTURED( "captured", ECLTransactionAuthorizationResult.APPROVED ),
   VOIDED( "voided", ECLTransactionAuthorizationResult.UNKNOWN ),
   SETTLED( "settled", ECLTransactionAuthorizationResult.APPROVED ),
   EXPIRED( "expired", ECLTransactionAuthorizationResult.UNKNOWN ),
   SETTLEMENT_DELAYED( "settlementDelayed", ECLTransactionAuthorizationResult.UNKNOWN ),
   REJECTED( "rejected", ECLTransactionAuthorizationResult.REJECTED ),
   HELD_FOR_REVIEW( "heldForReview", ECLTransactionAuthorizationResult.UNKNOWN ),
   AUTHORIZATION_PENDING( "authorizationPending", ECLTransactionAuthorizationResult.UNKNOWN ),

   /**
    * When Jackson's read-unknown-enum-values-using-default-value feature is enabled, an
    * unrecognized incoming string becomes UNKNOWN instead of failing.
    */
   @JsonEnumDefaultValue
   UNKNOWN( "unknown", ECLTransactionAuthorizationResult.UNKNOWN ),

   ;

   final String wireName;
   final ECLTransactionAuthorizationResult commerceAuthorizationResult;

   UnifiedGatewayEnumTransactionAuthorizationState( String wireName, ECLTransactionAuthorizationResult commerceAuthorizationResult )
   {
      this.wireName = wireName;
      this.commerceAuthorizationResult = commerceAuthorizationResult;
   }

   @Override
   @JsonValue
   public String toString() {
      return wireName;
   }

   public ECLTransactionAuthorizationResult getCommerceTransactionAuthorizationResult()
   {
      return commerceAuthorizationResult;
   }
}
