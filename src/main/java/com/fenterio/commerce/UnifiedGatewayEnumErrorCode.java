package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Unified gateway error codes mapped to Commerce error codes, with whether each is treated as a failure.
 */
public enum UnifiedGatewayEnumErrorCode {

  /**
   * The third argument feeds isToTreatAsFailure. Only the internal server error and the processor
   * decline set it true.
   */
  SERVER_INTERNAL_ERROR("internalServerError", ECLCommerceError.Codes.ECLInternalServerError, true),
  DECLINED_BY_ISSUER("declinedByIssuer", ECLCommerceError.Codes.ECLTransactionDeclinedByIssuer, false),
  DECLINED_BY_PROCESSOR("declinedByProcessor", ECLCommerceError.Codes.ECLTransactionDeclinedByProcessor, true),

  INVALID_PIN("invalidPin", ECLCommerceError.Codes.ECLTransactionInvalidPin, false),
  CANNOT_VERIFY_PIN("cannotVerifyPin", ECLCommerceError.Codes.ECLTransactionFailToVerifyPin, false),
  PIN_ENTRY_LIMIT("pinEntryLimit", ECLCommerceError.Codes.ECLTransactionPinEntryLimit, false),

  SURCHARGE_NOT_ALLOWED("surchargeNotSupported", ECLCommerceError.Codes.ECLCreditSurchargeNotSupported, false);

  final String label;
  final ECLCommerceError.Codes commerceErrorCode;
  final boolean treatAsFailure;

  UnifiedGatewayEnumErrorCode(
      String label,
      ECLCommerceError.Codes commerceErrorCode,
      boolean treatAsFailure) {
    this.label = label;
    this.commerceErrorCode = commerceErrorCode;
    this.treatAsFailure = treatAsFailure;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Error Code
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  public ECLCommerceError.Codes getCommerceErrorCode() {
    return commerceErrorCode;
  }

  /**
   * False for issuer declines, PIN errors and an unsupported surcharge, even though each still
   * carries a commerce error code.
   */
  public boolean isToTreatAsFailure() {
    return treatAsFailure;
  }
}
