/*
 * Represents an account-information request, which carries only the base request id and a type
 * fixed by its builder. The builder constructor sets the type to ACCOUNT_INFORMATION before any
 * setter runs. build() copies the values into a new request, has the native bridge validate its
 * wrapped JSON, and returns the request in a result holder only when the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class RequestAccountInformation extends HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {
      // Set in the constructor so builders of this kind produce ACCOUNT_INFORMATION instead of the
      // base default of UNKNOWN.
      this.requestType = EnumRequestType.ACCOUNT_INFORMATION;
    }

    protected void copyAllValues(
        RequestAccountInformation objectToBeBuilt
    ) {
      // Adds no fields of its own; the id and type come from the base copy.
      super.copyAllValues( objectToBeBuilt );
    }
  }

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected RequestAccountInformation() {
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, RequestAccountInformation> {

    public OperationResultHolder<RequestAccountInformation> build() {
      RequestAccountInformation cardVerificationRequest = new RequestAccountInformation();

      this.copyAllValues( cardVerificationRequest );
      // Text from the validator that names no Codes constant maps to ECLJniJsonEnumInvalid.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateRequestAccountInformation( JsonUtility.toJsonWrapped( cardVerificationRequest ) )
      );

      // Any code other than ECLNone comes with a null request.
      return new OperationResultHolder<RequestAccountInformation>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : cardVerificationRequest
          )
      );
    }

    /**
     * Returns this builder typed as Builder for setter chaining.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
