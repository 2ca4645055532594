/*
 * Maps the gateway's market segment labels, retail and service, to Commerce account market
 * segments. Jackson writes each constant as its lowercase label. There is no lookup from a
 * Commerce segment, so converting back means matching getCommerceAccountMarketSegment across
 * values().
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enum class for Market Segment codes
 */
public enum UnifiedGatewayEnumMarketSegment {
  RETAIL("retail", ECLAccountMarketSegment.RETAIL),
  SERVICE("service", ECLAccountMarketSegment.SERVICE),
  ;

  final String label;
  final ECLAccountMarketSegment commerceAccountMarketSegment;

  UnifiedGatewayEnumMarketSegment(String label, ECLAccountMarketSegment commerceAccountMarketSegment) {
    this.label = label;
    this.commerceAccountMarketSegment = commerceAccountMarketSegment;
  }

  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  public ECLAccountMarketSegment getCommerceAccountMarketSegment() {
    return commerceAccountMarketSegment;
  }
}
