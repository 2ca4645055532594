/*
 * Represents a tap-to-pay token request with no fields beyond the base request id and type. Its
 * builder constructor sets the type to TAP_TO_PAY_TOKEN, and the only setter is the inherited
 * request id. build() fills a new request, sends its class-name-wrapped JSON to the native bridge
 * for validation, and returns it in a result holder only when the returned code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class RequestAppleTapToPayToken extends HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {
      // Assigned before any setter runs, replacing the base UNKNOWN default for builders of this
      // kind.
      this.requestType = EnumRequestType.TAP_TO_PAY_TOKEN;
    }

    protected void copyAllValues(
        RequestAppleTapToPayToken objectToBeBuilt
    ) {
      // Nothing extra to copy; the base copy sets the id and TAP_TO_PAY_TOKEN type.
      super.copyAllValues( objectToBeBuilt );
    }
  }

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected RequestAppleTapToPayToken() {
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, RequestAppleTapToPayToken> {

    public OperationResultHolder<RequestAppleTapToPayToken> build() {
      RequestAppleTapToPayToken requestAppleTapToPayToken = new RequestAppleTapToPayToken();

      this.copyAllValues( requestAppleTapToPayToken );
      // An unmatched name returned by the validator becomes ECLJniJsonEnumInvalid.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateRequestAppleTapToPayToken( JsonUtility.toJsonWrapped( requestAppleTapToPayToken ) )
      );

      // The request is withheld, as null, whenever the code is not ECLNone.
      return new OperationResultHolder<RequestAppleTapToPayToken>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : requestAppleTapToPayToken
          )
      );
    }

    /**
     * Returns this builder typed as Builder, so inherited setters chain.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
