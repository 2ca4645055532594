/*
 * Pairs gateway currency labels with Commerce currency codes, and Jackson writes each label
 * through toString. Only USD and CAD are defined and there is no reverse lookup, so any other
 * Commerce currency has no gateway value here.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enum class for currency codes
 */
public enum UnifiedGatewayEnumCurrencyCode {
  USD("USD", ECLCurrencyCode.USD),
  CAD("CAD", ECLCurrencyCode.CAD),
  ;

  final String label;
  final ECLCurrencyCode commerceCurrencyCode;

  UnifiedGatewayEnumCurrencyCode(String label, ECLCurrencyCode commerceCurrencyCode) {
    this.label = label;
    this.commerceCurrencyCode = commerceCurrencyCode;
  }

  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  public ECLCurrencyCode getCommerceCurrencyCode() {
    return commerceCurrencyCode;
  }
}
