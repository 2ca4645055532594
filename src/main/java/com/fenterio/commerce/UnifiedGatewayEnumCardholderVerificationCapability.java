package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

/**
 * Maps each commerce cardholder verification capability to the gateway label that is serialized.
 */
public enum UnifiedGatewayEnumCardholderVerificationCapability {

  /**
   * Each commerce capability appears on exactly one constant, so the lookup map is one-to-one.
   */
  PIN_ENCIPHERED_ONLINE("pinEncipheredOnline", ECLCardholderVerificationCapability.PIN_ENCIPHERED_ONLINE),
  PIN_ENCIPHERED_OFFLINE("pinEncipheredOffline", ECLCardholderVerificationCapability.PIN_ENCIPHERED_OFFLINE),
  PIN_PLAINTEXT_OFFLINE("pinPlaintextOffline", ECLCardholderVerificationCapability.PIN_PLAINTEXT_OFFLINE),
  SIGNATURE("signature", ECLCardholderVerificationCapability.SIGNATURE),
  NO_CVM("noCvm", ECLCardholderVerificationCapability.NO_CVM);

  final String label;
  final ECLCardholderVerificationCapability commerceCapability;

  // Quicker lookup to give a java capability from a Commerce Capability
  static final HashMap<ECLCardholderVerificationCapability, UnifiedGatewayEnumCardholderVerificationCapability> capabilityByCommerceCapability =
          new HashMap<>();

  static {
    // Fills the reverse lookup after every constant exists. A repeated commerce capability would
    // keep only the last constant.
    UnifiedGatewayEnumCardholderVerificationCapability[] allCapabilities = UnifiedGatewayEnumCardholderVerificationCapability.values();
    for (UnifiedGatewayEnumCardholderVerificationCapability cardHolderVerificationCapability : allCapabilities) {
      capabilityByCommerceCapability.put(cardHolderVerificationCapability.commerceCapability, cardHolderVerificationCapability);
    }
  }

  UnifiedGatewayEnumCardholderVerificationCapability(
          String label,
          ECLCardholderVerificationCapability commerceCapability) {
    this.label = label;
    this.commerceCapability = commerceCapability;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Cardholder Verification Capability
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }


  /**
   * Retrieve the unified gateway value for the matching ECL CVM capability
   *
   * @param eclCvc the Commerce cardholder verification capability
   * @return the matching value, or null if there is none
   */
  public static UnifiedGatewayEnumCardholderVerificationCapability getCvcFromCommerceCvc(ECLCardholderVerificationCapability eclCvc) {
    // A null argument also gives null, because nothing is stored under a null key.
    return capabilityByCommerceCapability.get(eclCvc);
  }
}
