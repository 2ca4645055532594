/*
 * Maps the three transaction kinds to Commerce transaction types and to wire names. A static block
 * builds the reverse map from Commerce type to constant, and the static converter reads it.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

@SuppressWarnings( "PackageVisibleField" )
public enum UnifiedGatewayEnumTransactionType
{
   SALE( "sale", ECLTransactionType.SALE ),

   /**
    * The JSON value is "refund", not the constant's name, because toString supplies it.
    */
   LINKED_REFUND( "refund", ECLTransactionType.LINKED_REFUND ),

   VOID( "void", ECLTransactionType.VOID ),

   ;

   static final HashMap<ECLTransactionType, UnifiedGatewayEnumTransactionType> byCommerceType =
      new HashMap<ECLTransactionType, UnifiedGatewayEnumTransactionType>();

   final String wireName;
   final ECLTransactionType commerceType;

   UnifiedGatewayEnumTransactionType( String wireName, ECLTransactionType commerceType )
   {
      this.wireName = wireName;
      this.commerceType = commerceType;
   }

   @Override
   @JsonValue
   public String toString()
   {
      return wireName;
   }

   @JsonIgnore
   public ECLTransactionType getCommerceTransactionType()
   {
      return commerceType;
   }

   /**
    * Convert Commerce transaction type enumerated value to presentation enumerated value.
    *
    * @param transactionType Commerce transaction type enumerated value.
    * @return Value for {@link UnifiedGatewayEnumTransactionType transactionType}.
    */
   static public UnifiedGatewayEnumTransactionType getTransactionTypeFromCommerceTransactionType(
      ECLTransactionType transactionType )
   {
      // This check comes first, so null is returned without touching the map; any unmapped
      // non-null type also yields null.
      if ( transactionType == null )
      {
         return null;
      }
      return byCommerceType.get( transactionType );
   }

   static
   {
      for ( UnifiedGatewayEnumTransactionType value : values() )
      {
         // This runs after all constants exist; the static map is not yet set while the
         // constructors run.
         byCommerceType.put( value.getCommerceTransactionType(), value );
      }
   }
}
