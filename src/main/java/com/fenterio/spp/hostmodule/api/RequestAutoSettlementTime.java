/*
 * Represents a request that carries a new automatic settlement time as an ECLTimeWithTimeZone, on
 * top of the base request id and type. Its builder starts with the type AUTO_SETTLEMENT_TIME and
 * collects the time through setNewTime. build() copies the base values and the time into a new
 * request. That request is serialized with its class names, validated by the native bridge, and
 * returned in the result holder only when the resulting code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;

public class RequestAutoSettlementTime extends HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

    /**
     * Stays null until setNewTime is called. The builder does not require it, and a null time is
     * left out of the JSON sent for validation.
     */
    protected ECLTimeWithTimeZone newTime;

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {
      // Fixed here so builders of this kind produce AUTO_SETTLEMENT_TIME rather than the base
      // default of UNKNOWN.
      this.requestType = EnumRequestType.AUTO_SETTLEMENT_TIME;
    }

    public BuilderObject setNewTime(
        ECLTimeWithTimeZone newTime
    ) {
      this.newTime = newTime;
      return self();
    }

    protected void copyAllValues(
        RequestAutoSettlementTime objectToBeBuilt
    ) {
      // Base values are copied first, so the id and type reach the request alongside the time.
      super.copyAllValues( objectToBeBuilt );
      // The time object is shared by reference between the builder and the request, not
      // duplicated.
      objectToBeBuilt.newTime = this.newTime;
    }
  }

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  private ECLTimeWithTimeZone newTime;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected RequestAutoSettlementTime() {
  }

  /******************************************************************************************************************
   * ACCESSORS.
   ******************************************************************************************************************
   */

  public ECLTimeWithTimeZone getNewTime() {
    return this.newTime;
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, RequestAutoSettlementTime> {

    public OperationResultHolder<RequestAutoSettlementTime> build() {
      RequestAutoSettlementTime requestAutoSettlementTime = new RequestAutoSettlementTime();

      this.copyAllValues( requestAutoSettlementTime );
      // The validator sees the request's JSON form, including newTime read through getNewTime. A
      // name it returns that matches no constant becomes ECLJniJsonEnumInvalid.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateRequestAutoSettlementTime( JsonUtility.toJsonWrapped( requestAutoSettlementTime ) )
      );

      // A failed validation returns the code with a null request.
      return new OperationResultHolder<RequestAutoSettlementTime>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : requestAutoSettlementTime
          )
      );
    }

    /**
     * Returns this builder typed as Builder, so setNewTime and setRequestId chain.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
