/*
 * Represents a card-verification request that carries a CardTender and the card reader's
 * attributes along with the base request id and type. Its builder presets the type to
 * CARD_VERIFICATION and takes the two values through chained setters. build() copies them into a
 * new request, serializes it wrapped with its class names, and asks the native bridge to validate
 * it. The request is returned in the result holder only when the resulting code is ECLNone;
 * otherwise the holder's object is null.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.CardTender;
import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCommerceError;

public class RequestCardVerification extends HostModuleRequest {
  /******************************************************************************************************************
   * ABSTRACT BUILDER CLASS.
   ******************************************************************************************************************
   */

  abstract protected static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

    /**
     * Null until setCardTender is called; the builder does not require it, and a null value is
     * left out of the validated JSON.
     */
    protected CardTender cardTender;
    /**
     * Also optional for the builder; stays null unless setCardReaderAttributes is called.
     */
    protected ECLCardReaderAttributes cardReaderAttributes;

    // Constructor has package-private access so that it can only be called by derived classes.
    AbstractBuilder() {
      // Set before any setter runs, replacing the base default of UNKNOWN for builders of this
      // kind.
      this.requestType = EnumRequestType.CARD_VERIFICATION;
    }

    public BuilderObject setCardTender(
        CardTender cardTender
    ) {
      this.cardTender = cardTender;
      return self();
    }

    public BuilderObject setCardReaderAttributes(
        ECLCardReaderAttributes cardReaderAttributes
    ) {
      this.cardReaderAttributes = cardReaderAttributes;
      return self();
    }

    protected void copyAllValues(
        RequestCardVerification objectToBeBuilt
    ) {
      // The base copy comes first so the id and CARD_VERIFICATION type are present.
      super.copyAllValues( objectToBeBuilt );
      objectToBeBuilt.cardTender = this.cardTender;
      // Both values are shared by reference with the builder, so later changes to either object
      // are seen by the built request.
      objectToBeBuilt.cardReaderAttributes = this.cardReaderAttributes;
    }
  }

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  private CardTender cardTender;
  private ECLCardReaderAttributes cardReaderAttributes;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  // Constructor has protected access so that it can only be called by derived classes.
  protected RequestCardVerification() {
  }

  /******************************************************************************************************************
   * ACCESSORS.
   ******************************************************************************************************************
   */

  public CardTender getCardTender() {
    return this.cardTender;
  }

  public ECLCardReaderAttributes getCardReaderAttributes() {
    return this.cardReaderAttributes;
  }

  /******************************************************************************************************************
   * ACTUAL BUILDER CLASS.
   ******************************************************************************************************************
   */

  public static class Builder extends AbstractBuilder<Builder, RequestCardVerification> {

    public OperationResultHolder<RequestCardVerification> build() {
      RequestCardVerification cardVerificationRequest = new RequestCardVerification();

      this.copyAllValues( cardVerificationRequest );
      // Validation runs on the JSON form read through the getters. A returned name that is not a
      // Codes constant becomes ECLJniJsonEnumInvalid.
      ECLCommerceError.Codes operationReturnCode = JsonUtility.getEclCommerceErrorCode(
          HostModuleApiJniBridge.validateRequestCardVerification( JsonUtility.toJsonWrapped( cardVerificationRequest ) )
      );

      // The request is passed on only with ECLNone; every other code pairs with null.
      return new OperationResultHolder<RequestCardVerification>(
          operationReturnCode,
          ( operationReturnCode != ECLCommerceError.Codes.ECLNone
              ? null
              : cardVerificationRequest
          )
      );
    }

    /**
     * Returns this builder typed as Builder, so setCardTender, setCardReaderAttributes and
     * setRequestId chain.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
