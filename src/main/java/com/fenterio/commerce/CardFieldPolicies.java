/*
 * Reads card postal code and security code field policies from JSON, ignoring other keys.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class CardFieldPolicies {
  /**
   * Dotted names match one literal key, not a nested path; a missing key leaves its getter
   * returning null.
   */
  @JsonProperty("card.billTo.postalCode")
  private FieldPolicies card_BillTo_PostalCode;
  @JsonProperty("card.securityCode")
  private FieldPolicies card_SecurityCode;
  public FieldPolicies getCardBillToPostalCode() {
    return this.card_BillTo_PostalCode;
  }

  public FieldPolicies getCardSecurityCode() {
    return this.card_SecurityCode;
  }

}
