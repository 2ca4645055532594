package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Field policy labels sent to the gateway. Unlike the other enums, there is no commerce mapping
 * here.
 */
public enum UnifiedGatewayEnumFieldPolicy {

  REQUIRED("required"),
  DO_NOT_PROMPT("doNotPrompt"),
  RECOMMENDED("recommended");

  final String label;

  UnifiedGatewayEnumFieldPolicy(
      String label) {
    this.label = label;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Field Policy
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }
}
