/*
 * Models a host-module response that records the id of the request it answers, and builds it with
 * the same builder pattern the requests use. The builder's setter stores the id. build() copies it
 * into a new response, sends the response's wrapped JSON to the native bridge for validation, and
 * turns the returned text into an error code. The response is handed back in the result holder
 * only when validation reports ECLNone; otherwise the holder's object is null.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class HostModuleResponse {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends AbstractBuilderBase<BuilderObject, ObjectToBuild> {

    protected String originalRequestId;

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {}

    public BuilderObject setOriginalRequestId(
      String originalRequestId
    ) {
      this.originalRequestId = originalRequestId;
      return self();
    }

    /**
     * A subclass builder has to call this through super for the original request id to reach the
     * object it builds.
     */
    protected void copyAllValues(
      HostModuleResponse objectToBeBuilt
    ) {
      objectToBeBuilt.originalRequestId = this.originalRequestId;
    }
  }

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  private String originalRequestId;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected HostModuleResponse() {
  }

  /******************************************************************************************************************
   * ACCESSORS.
   ******************************************************************************************************************
   */

  public String getOriginalRequestId() {
    return this.originalRequestId;
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, HostModuleResponse> {

    public OperationResultHolder<HostModuleResponse> build() {
      HostModuleResponse hostModuleResponse = new HostModuleResponse();

      this.copyAllValues( hostModuleResponse );
      // A returned name that matches no Codes constant becomes ECLJniJsonEnumInvalid rather than
      // raising an exception.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateHostModuleResponse( JsonUtility.toJsonWrapped( hostModuleResponse ) )
      );

      // Callers must check resultCode, because the response object is passed through only when the
      // code is ECLNone.
      return new OperationResultHolder<HostModuleResponse>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : hostModuleResponse
          )
      );
    }

    /**
     * Returns this builder typed as Builder, so setOriginalRequestId chains.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
