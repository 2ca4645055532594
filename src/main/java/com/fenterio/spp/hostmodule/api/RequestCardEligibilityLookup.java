/*
 * Represents a card-eligibility lookup request that combines a transaction, lookup data, the set
 * of lookup types and a prior pre-authorization search result with the base request id and type.
 * Its builder presets the type to CARD_ELIGIBILITY_LOOKUP and gathers the four values through
 * chained setters. build() copies them into a new request and sends its wrapped JSON to the native
 * bridge for validation. The request is handed back only when the returned code is ECLNone. All
 * four values are optional as far as the builder is concerned.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.EnumSet;

public class RequestCardEligibilityLookup extends HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

    /**
     * Held as an interface type; the request's matching field is serialized through the wrapper
     * serializer so its concrete class names are kept.
     */
    protected ECLTransactionInterface transaction;
    protected ECLCardEligibilityLookupData cardEligibilityLookupData;
    /**
     * The set is stored by reference, so changes made to it after setLookupTypes are also seen by
     * the builder and the built request.
     */
    protected EnumSet<ECLCardEligibilityLookupType> lookupTypes;
    protected ECLTransactionSearchResult originalPreAuthTransaction;

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {
      // Replaces the base UNKNOWN default, so builders of this kind produce
      // CARD_ELIGIBILITY_LOOKUP requests.
      this.requestType = EnumRequestType.CARD_ELIGIBILITY_LOOKUP;
    }

    public BuilderObject setTransaction(
        ECLTransactionInterface transaction
    ) {
      this.transaction = transaction;
      return self();
    }

    public BuilderObject setCardEligibilityLookupData(
        ECLCardEligibilityLookupData cardEligibilityLookupData
    ) {
      this.cardEligibilityLookupData = cardEligibilityLookupData;
      return self();
    }

    public BuilderObject setLookupTypes(
        EnumSet<ECLCardEligibilityLookupType> lookupTypes
    ) {
      this.lookupTypes = lookupTypes;
      return self();
    }

    public BuilderObject setOriginalPreAuthTransaction(
        ECLTransactionSearchResult originalPreAuthTransaction
    ) {
      this.originalPreAuthTransaction = originalPreAuthTransaction;
      return self();
    }

    protected void copyAllValues(
        RequestCardEligibilityLookup objectToBeBuilt
    ) {
      // Base values first, then the four lookup values, each copied by reference.
      super.copyAllValues( objectToBeBuilt );
      objectToBeBuilt.transaction = this.transaction;
      objectToBeBuilt.cardEligibilityLookupData = this.cardEligibilityLookupData;
      objectToBeBuilt.lookupTypes = this.lookupTypes;
      objectToBeBuilt.originalPreAuthTransaction = this.originalPreAuthTransaction;
    }
  }

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
  private ECLTransactionInterface transaction;

  private ECLCardEligibilityLookupData cardEligibilityLookupData;
  /**
   * Written as a JSON array when set; left out entirely when null.
   */
  private EnumSet<ECLCardEligibilityLookupType> lookupTypes;
  private ECLTransactionSearchResult originalPreAuthTransaction;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected RequestCardEligibilityLookup() {
  }

  /******************************************************************************************************************
   * ACCESSORS.
   ******************************************************************************************************************
   */

  public ECLTransactionInterface getTransaction() {
    return this.transaction;
  }

  public ECLCardEligibilityLookupData getCardEligibilityLookupData() {
    return this.cardEligibilityLookupData;
  }

  public EnumSet<ECLCardEligibilityLookupType> getLookupTypes() {
    return this.lookupTypes;
  }

  public ECLTransactionSearchResult getOriginalPreAuthTransaction() {
    return this.originalPreAuthTransaction;
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, RequestCardEligibilityLookup> {

    public OperationResultHolder<RequestCardEligibilityLookup> build() {
      RequestCardEligibilityLookup requestCardEligibilityLookup = new RequestCardEligibilityLookup();

      this.copyAllValues( requestCardEligibilityLookup );
      // The validator returns a code name; one that matches no Codes constant becomes
      // ECLJniJsonEnumInvalid.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateRequestCardEligibilityLookup( JsonUtility.toJsonWrapped( requestCardEligibilityLookup ) )
      );

      // On any code other than ECLNone the holder carries a null request, so check resultCode
      // first.
      return new OperationResultHolder<RequestCardEligibilityLookup>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : requestCardEligibilityLookup
          )
      );
    }

    /**
     * Returns this builder typed as Builder, so all four setters and setRequestId chain.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
