/*
 * Maps the gateway's credit and debit qualifiers to Commerce card types, and Jackson writes each
 * as its label through toString. There is no reverse lookup, and other card types have no
 * qualifier here.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UnifiedGatewayEnumPaymentMethodQualifier {
  CREDIT("credit", ECLCardType.CREDIT),
  DEBIT("debit", ECLCardType.DEBIT),
  ;

  final String label;
  final ECLCardType commerceCardType;

  UnifiedGatewayEnumPaymentMethodQualifier(
      String label,
      ECLCardType commerceCardType) {
    this.label = label;
    this.commerceCardType = commerceCardType;
  }

  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  @JsonIgnore
  public ECLCardType getCommerceCardType() {
    return commerceCardType;
  }
}
