package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

/**
* Unified gateway values for the Cardholder Verification Methods
*/
public enum UnifiedGatewayEnumCardholderVerificationMethod {

  NO_CVM_PERFORMED("noCvmPerformed", ECLCardholderVerificationMethod.NO_CVM_PERFORMED),
  PIN("pin", ECLCardholderVerificationMethod.PIN),
  /**
   * isSignatureNeeded compares against this constant to decide whether a signature is expected.
   */
  SIGNATURE("signature", ECLCardholderVerificationMethod.SIGNATURE),
  /**
   * Corresponds to NO_CVM_REQUIRED. It stays separate from NO_CVM_PERFORMED, and each has its own
   * label.
   */
  NO_CVM("noCvm", ECLCardholderVerificationMethod.NO_CVM_REQUIRED),
  ;

  final String label;
  final ECLCardholderVerificationMethod commerceCardholderVerificationMethod;

  // Quicker lookup to give a java method from a Commerce CVM
  static final HashMap<ECLCardholderVerificationMethod, UnifiedGatewayEnumCardholderVerificationMethod> methodByCommerceMethod =
          new HashMap<>();

  static {
    UnifiedGatewayEnumCardholderVerificationMethod[] allMethods = UnifiedGatewayEnumCardholderVerificationMethod.values();
    for (UnifiedGatewayEnumCardholderVerificationMethod cardHolderVerificationMethod : allMethods) {
      // Each commerce CVM maps to exactly one constant; adding a repeat would replace the earlier
      // entry.
      methodByCommerceMethod.put(cardHolderVerificationMethod.commerceCardholderVerificationMethod, cardHolderVerificationMethod);
    }
  }

  UnifiedGatewayEnumCardholderVerificationMethod(
          String label,
          ECLCardholderVerificationMethod commerceCardholderVerificationMethod) {
    this.label = label;
    this.commerceCardholderVerificationMethod = commerceCardholderVerificationMethod;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Cardholder Verification Method
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  @JsonIgnore
  public ECLCardholderVerificationMethod getCommerceCardholderVerificationMethod() {
    return commerceCardholderVerificationMethod;
  }

  /**
   * Retrieve the unified gateway value for the matching ECL CVM
   *
   * @param eclCvm the Commerce cardholder verification method
   * @return the matching value, or null if there is none
   */
  public static UnifiedGatewayEnumCardholderVerificationMethod getCvmFromCommerceCvm(ECLCardholderVerificationMethod eclCvm) {
    // A null CVM also gives null.
    return methodByCommerceMethod.get(eclCvm);
  }

}
