/*
 * Translates between Commerce POS entry modes and the gateway's card entry modes. Each constant
 * pairs the label that Jackson writes through toString with one POS entry mode and one card entry
 * type. A static map is filled when the class loads and turns a POS entry mode into a constant
 * without scanning the values.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public enum UnifiedGatewayEnumCardEntryMode {
  /**
   * EMV_CHIP_READ, EMV_CHIP_READ_WITH_CVV and EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP all carry
   * EMV_CONTACT, so a card entry type does not pick out one constant. Each POS entry mode here is
   * distinct, so the loop below never overwrites a key.
   */
  KEY_ENTERED("keyEntered", ECLPosEntryMode.MANUAL_ENTRY_CARD_PRESENT, ECLCardEntryType.MANUALLY_ENTERED),
  MAGNETIC_STRIPE_READ("magneticStripe", ECLPosEntryMode.SWIPED, ECLCardEntryType.SWIPE),
  EMV_CONTACTLESS_READ("emvContactless", ECLPosEntryMode.EMV_CHIP_PROXIMITY, ECLCardEntryType.EMV_PROXIMITY),
  EMV_CHIP_READ("emvChip", ECLPosEntryMode.EMV_CHIP_WITH_NO_CVV_OR_ICVV, ECLCardEntryType.EMV_CONTACT),
  EMV_CHIP_READ_WITH_CVV("emvChipWithCvv", ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV, ECLCardEntryType.EMV_CONTACT),
  EMV_CHIP_READ_MAGNETIC_STRIPE_FALLBACK("emvChipFallbackToMagneticStripe", ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK, ECLCardEntryType.SWIPE),
  EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP("emvContactlessFallbackToEmvChip", ECLPosEntryMode.EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP, ECLCardEntryType.EMV_CONTACT),
  ;

  final String label;
  final ECLPosEntryMode commercePosEntryMode;
  final ECLCardEntryType commerceCardEntryType;

  // Lookup from Commerce POS entry mode; several manual entry modes map to KEY_ENTERED.
  static final HashMap<ECLPosEntryMode, UnifiedGatewayEnumCardEntryMode> modeByCommercePosEntryMode =
      new HashMap<>();

  static {
    UnifiedGatewayEnumCardEntryMode[] values = UnifiedGatewayEnumCardEntryMode.values();
    for (UnifiedGatewayEnumCardEntryMode entryMode : values) {
      modeByCommercePosEntryMode.put(entryMode.commercePosEntryMode, entryMode);
    }
    // Handle the duplicate key case as keyEntered
    modeByCommercePosEntryMode.put(ECLPosEntryMode.MANUAL_ENTRY_CARD_NOT_PRESENT,
        KEY_ENTERED);
    modeByCommercePosEntryMode.put(ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN,
        KEY_ENTERED);
  }

  UnifiedGatewayEnumCardEntryMode(
      String label,
      ECLPosEntryMode commercePosEntryMode,
      ECLCardEntryType commerceCardEntryType) {
    this.label = label;
    this.commercePosEntryMode = commercePosEntryMode;
    this.commerceCardEntryType = commerceCardEntryType;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Card Entry Mode
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }

  @JsonIgnore
  public ECLPosEntryMode getCommercePosEntryMode() {
    // For KEY_ENTERED this is always MANUAL_ENTRY_CARD_PRESENT, even when the constant was looked
    // up from MANUAL_ENTRY_CARD_NOT_PRESENT or MANUAL_ENTRY_PRESENCE_UNKNOWN, so the round trip
    // does not return the mode passed in.
    return commercePosEntryMode;
  }

  @JsonIgnore
  public ECLCardEntryType getCommerceCardEntryType() {
    return commerceCardEntryType;
  }

  /**
   * Returns null for a null argument and for any POS entry mode outside the constants' own modes
   * and the two extra manual modes, so callers must handle null.
   */
  public static UnifiedGatewayEnumCardEntryMode getCardEntryModeFromCommercePosEntryMode(ECLPosEntryMode posEntryMode) {
    return modeByCommercePosEntryMode.get(posEntryMode);
  }
}
