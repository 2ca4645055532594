package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Unified gateway values for the Card Data Output Capability.
 */
public enum UnifiedGatewayEnumCardDataOutputCapability {

  /**
   * Each commerce capability must appear on only one constant. A repeat would make the later
   * constant replace the earlier one in the lookup map.
   */
  NONE("none", ECLCardDataOutputCapability.NONE),
  MAGNETIC_STRIPE("magneticStripe", ECLCardDataOutputCapability.MAGNETIC_STRIPE),
  EMV_CONTACT("emvContact", ECLCardDataOutputCapability.EMV_CONTACT),
  EMV_CONTACTLESS("emvContactless", ECLCardDataOutputCapability.EMV_CONTACTLESS),
  ;

  final String label;
  final ECLCardDataOutputCapability commerceCapability;

  // Quicker lookup to give a java capability from a Commerce Capability
  static final HashMap<ECLCardDataOutputCapability, UnifiedGatewayEnumCardDataOutputCapability> capabilityByCommerceCapability =
      new HashMap<>();

  static {
    // Static blocks in an enum run after all constants are built, so values() is complete here.
    UnifiedGatewayEnumCardDataOutputCapability[] allCapabilities = UnifiedGatewayEnumCardDataOutputCapability.values();
    for (UnifiedGatewayEnumCardDataOutputCapability cardDataOutputCapability : allCapabilities) {
      capabilityByCommerceCapability.put(cardDataOutputCapability.commerceCapability, cardDataOutputCapability);
    }
  }

  UnifiedGatewayEnumCardDataOutputCapability(
      String label,
      ECLCardDataOutputCapability commerceCapability) {
      this.label = label;
      this.commerceCapability = commerceCapability;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Card Data Output Capability
   */
  @Override
  @JsonValue
  public String toString() {
    // The label is the JSON wire value, so changing it changes what is sent.
    return label;
  }

  /**
   * Build the java list of capabilities for a list of Commerce capabilities
   *
   * @param cardDataOutputCapabilityList list of Commerce card data output capabilities
   * @return List of java card data output capabilities
   */
  public static List<UnifiedGatewayEnumCardDataOutputCapability> getCardDataOutputCapabilityListFromCommerceCardDataOutputCapabilityList(
      List<ECLCardDataOutputCapability> cardDataOutputCapabilityList
  ) {

    // A null list gives null back, and an empty list gives a new empty list.
    if (cardDataOutputCapabilityList == null) {
      return null;
    }

    if (cardDataOutputCapabilityList.isEmpty()) {
      return new ArrayList<>();
    }

    ArrayList<UnifiedGatewayEnumCardDataOutputCapability> unifiedGatewayEnumCardDataOutputCapabilityList =
        new ArrayList<>();

    for (ECLCardDataOutputCapability eclCardDataOutputCapability : cardDataOutputCapabilityList) {
      // The result keeps the input length and order. A commerce value with no constant here
      // becomes a null entry.
      unifiedGatewayEnumCardDataOutputCapabilityList.add(capabilityByCommerceCapability.get(eclCardDataOutputCapability));
    }

    return unifiedGatewayEnumCardDataOutputCapabilityList;
  }
}
