/*
 * Lists the card schemes the gateway uses and ties each to a Commerce card brand and card tender
 * scheme. Jackson writes each constant as its label through toString. There is no static lookup
 * map here, so converting from a brand or tender scheme means scanning values().
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum UnifiedGatewayEnumCardScheme {

  /**
   * Labels can differ from constant names: American_Express is written as "American Express" with
   * a space, so the wire value is the label, not name().
   */
  American_Express("American Express", ECLCardBrand.AMERICAN_EXPRESS,
      ECLCardTenderScheme.AMEX),
  UnionPay("UnionPay", ECLCardBrand.CUP,
      ECLCardTenderScheme.CHINA_UNION_PAY),
  Discover("Discover", ECLCardBrand.DISCOVER,
      ECLCardTenderScheme.DISCOVER),
  JCB("JCB", ECLCardBrand.JCB,
      ECLCardTenderScheme.JCB),
  MasterCard("MasterCard", ECLCardBrand.MASTERCARD, ECLCardTenderScheme.MASTERCARD),
  Visa("Visa", ECLCardBrand.VISA, ECLCardTenderScheme.VISA),
  /**
   * Unknown maps to the UNKNOWN brand and tender scheme, which gives callers a constant for a
   * scheme that matches none above.
   */
  Unknown("Unknown", ECLCardBrand.UNKNOWN, ECLCardTenderScheme.UNKNOWN)
  ;

  final String label;
  final ECLCardBrand commerceCardBrand;
  final ECLCardTenderScheme commerceCardTenderScheme;

  UnifiedGatewayEnumCardScheme(
      String label,
      ECLCardBrand commerceCardBrand,
      ECLCardTenderScheme commerceCardTenderScheme) {
    this.label = label;
    this.commerceCardBrand = commerceCardBrand;
    this.commerceCardTenderScheme = commerceCardTenderScheme;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Card scheme enumerator
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  @JsonIgnore
  public ECLCardBrand getCommerceCardBrand() {
    return commerceCardBrand;
  }

  @JsonIgnore
  public ECLCardTenderScheme getCommerceCardTenderScheme() {
    return commerceCardTenderScheme;
  }
}
