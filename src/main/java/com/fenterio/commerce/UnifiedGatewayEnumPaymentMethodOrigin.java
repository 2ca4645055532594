/*
 * Maps gateway payment method origin labels to Commerce payment method origins. Jackson writes
 * each constant as its label through toString.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enum for the payment method origin codes
 */
public enum UnifiedGatewayEnumPaymentMethodOrigin {
  /**
   * When Jackson reads a label that matches no constant, CARD is used only if the mapper enables
   * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE. Otherwise reading that value fails.
   */
  @JsonEnumDefaultValue
  CARD("card", ECLPaymentMethodOrigin.CARD),
  APPLE_PAY("applePay", ECLPaymentMethodOrigin.APPLE_PAY),
  GOOGLE_PAY("googlePay", ECLPaymentMethodOrigin.GOOGLE_PAY);

  final String label;
  final ECLPaymentMethodOrigin commercePaymentMethodOrigin;

  UnifiedGatewayEnumPaymentMethodOrigin(
      String label,
      ECLPaymentMethodOrigin commercePaymentMethodOrigin) {
    this.label = label;
    this.commercePaymentMethodOrigin = commercePaymentMethodOrigin;
  }

  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  @JsonIgnore
  public ECLPaymentMethodOrigin getCommercePaymentMethodOrigin() {
    return commercePaymentMethodOrigin;
  }
}
