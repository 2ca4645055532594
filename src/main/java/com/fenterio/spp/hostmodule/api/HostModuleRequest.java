/*
 * Defines the base host-module request, which holds a request id and a request type, and the
 * builder hierarchy that each request subclass extends. A builder collects values through chained
 * setters. Its build() copies them into a new request, serializes that request wrapped with its
 * class names, and asks the native bridge to validate the JSON. The bridge's answer becomes an
 * ECLCommerceError.Codes value, and the result holder carries the request only when that code is
 * ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends AbstractBuilderBase<BuilderObject, ObjectToBuild> {

    protected String requestId;
    /**
     * Defaults to UNKNOWN; subclass builder constructors overwrite it with their own type, so only
     * the base Builder produces requests of type UNKNOWN.
     */
    protected EnumRequestType requestType = EnumRequestType.UNKNOWN;

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {}

    public BuilderObject setRequestId(
      String requestId
    ) {
      this.requestId = requestId;
      return self();
    }

    /**
     * Subclass builders overload this for their own request type and call it first through super,
     * so the id and type reach the object they build.
     */
    protected void copyAllValues(
      HostModuleRequest objectToBeBuilt
    ) {
      objectToBeBuilt.requestType = this.requestType;
      objectToBeBuilt.requestId = this.requestId;
    }
  }

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  private String requestId;
  private EnumRequestType requestType;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected HostModuleRequest() {
  }

  /******************************************************************************************************************
   * ACCESSORS.
   ******************************************************************************************************************
   */

  public EnumRequestType getRequestType() {
    return this.requestType;
  }

  public String getRequestId() {
    return this.requestId;
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, HostModuleRequest> {

    public OperationResultHolder<HostModuleRequest> build() {
      HostModuleRequest hostModuleRequest = new HostModuleRequest();

      this.copyAllValues( hostModuleRequest );
      // The validator's returned text is looked up as a Codes constant name; a name that matches
      // no constant yields ECLJniJsonEnumInvalid instead of throwing.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateHostModuleRequest( JsonUtility.toJsonWrapped( hostModuleRequest ) )
      );

      // Any code other than ECLNone comes with a null request, so callers must check resultCode
      // before using builtObject.
      return new OperationResultHolder<HostModuleRequest>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : hostModuleRequest
          )
      );
    }

    /**
     * Returns this builder typed as Builder, so setRequestId can be chained without casts.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
