/*
 * Immutable result of an authorization request, whose approval is derived from the response code
 * alone.
 */
package com.fenterio.terminal.roam.dto;

public class RuaAuthorizationResponse
{
  private final int errorCode;

  private final String transactionId;

  private final String responseCode;

  private final String responseMessage;

  private final String referenceNumber;

  private final String approvalCode;

  /**
   * Constructor for RuaAuthorizationResponse.
   */
  public RuaAuthorizationResponse(final String transactionId,
                                   final String responseCode,
                                   final String responseMessage,
                                   final String referenceNumber,
                                   final String approvalCode)
  {
    super();
    // The only constructor sets no error, so errorCode is always zero.
    this.errorCode = 0;
    this.transactionId = transactionId;
    this.responseCode = responseCode;
    this.responseMessage = responseMessage;
    this.referenceNumber = referenceNumber;
    this.approvalCode = approvalCode;
  }

  /**
   * @return true if this represents a successful authorization request.
   */
  public boolean isTransactionAuthorized()
  {
    // Checks the first letter without regard to case: "a12" becomes "A12" and counts as
    // authorized, while null or "D05" does not.
    return responseCode != null && responseCode.toUpperCase().startsWith("A");
  }
}
