/*
 * Pairs the gateway's country label with a Commerce country code, and Jackson writes the label
 * through toString. USA is the only constant, and its label differs from the Commerce code US.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enum class for country codes
 */
public enum UnifiedGatewayEnumCountryCode {
  USA("USA", ECLCountryCode.US),
  ;

  final String label;
  final ECLCountryCode commerceCountryCode;

  UnifiedGatewayEnumCountryCode(String label, ECLCountryCode commerceCountryCode) {
    this.label = label;
    this.commerceCountryCode = commerceCountryCode;
  }

  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  public ECLCountryCode getCommerceCountryCode() {
    return commerceCountryCode;
  }
}
