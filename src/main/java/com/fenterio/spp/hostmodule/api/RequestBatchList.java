/*
 * Represents a batch-list request whose only added value is an ECLSearchCriteriaInterface, stored
 * alongside the base request id and type. Its builder presets the type to BATCH_LIST and takes the
 * criteria through setSearchCriteria. build() copies everything into a new request and has the
 * native bridge validate the wrapped JSON. It returns the request inside the result holder only
 * when the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSearchCriteriaInterface;

public class RequestBatchList extends HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

    /**
     * Null until setSearchCriteria is called; a null value is omitted from the serialized request.
     */
    protected ECLSearchCriteriaInterface searchCriteria;

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {
      // Replaces the base UNKNOWN default, so builders of this kind produce BATCH_LIST requests.
      this.requestType = EnumRequestType.BATCH_LIST;
    }

    public BuilderObject setSearchCriteria(
        ECLSearchCriteriaInterface searchCriteria
    ) {
      this.searchCriteria = searchCriteria;
      return self();
    }

    protected void copyAllValues(
        RequestBatchList objectToBeBuilt
    ) {
      // The base copy runs first to carry over the id and type.
      super.copyAllValues( objectToBeBuilt );
      // The criteria object is shared by reference, so changes made to it after building are seen
      // by the request.
      objectToBeBuilt.searchCriteria = this.searchCriteria;
    }
  }

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  private ECLSearchCriteriaInterface searchCriteria;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected RequestBatchList() {
  }

  /******************************************************************************************************************
   * ACCESSORS.
   ******************************************************************************************************************
   */

  public ECLSearchCriteriaInterface getSearchCriteria() {
    // Unlike the transaction field in RequestCardEligibilityLookup, this interface-typed value has
    // no wrapper serializer, so its JSON carries no class names.
    return this.searchCriteria;
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, RequestBatchList> {

    public OperationResultHolder<RequestBatchList> build() {
      RequestBatchList requestBatchList = new RequestBatchList();

      this.copyAllValues( requestBatchList );
      // The validator's answer is matched against Codes constant names; a name matching none
      // becomes ECLJniJsonEnumInvalid.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateRequestBatchList( JsonUtility.toJsonWrapped( requestBatchList ) )
      );

      // Callers get a null request whenever the code is not ECLNone.
      return new OperationResultHolder<RequestBatchList>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : requestBatchList
          )
      );
    }

    /**
     * Returns this builder typed as Builder for chained setters.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
