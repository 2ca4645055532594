package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

/**
 * Unified gateway device formats mapped to Commerce track data formats
 */
public enum UnifiedGatewayEnumDeviceFormat {

  /**
   * An UNSPECIFIED commerce track format maps here, so track data with no declared format is sent
   * as ISO 7813.
   */
  ISO_7813_STANDARD("iso7813Standard", ECLTrackDataFormat.UNSPECIFIED),
  INGENICO_DUKPT_TDES("ingenicoTdesDukpt", ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC),
  ONGUARD_SDE_V1("onguardSdeV1", ECLTrackDataFormat.INGENICO_ON_GUARD_SDE),
  ROAM_GENERIC_TDES_EMV("roamGenericTdesEmv", ECLTrackDataFormat.ROAM_EMV),
  ROAM_GENERIC_TDES_EMV_CONTACTLESS("roamGenericTdesEmvContactless", ECLTrackDataFormat.ROAM_MSD_CONTACTLESS),
  ;

  final String label;
  final ECLTrackDataFormat commerceTrackDataFormat;

  // Quicker lookup to give a java trackDataFormat from a Commerce commerceTrackDataFormat
  static final HashMap<ECLTrackDataFormat, UnifiedGatewayEnumDeviceFormat> formatByCommerceTrackDataFormat =
          new HashMap<>();

  static {
    UnifiedGatewayEnumDeviceFormat[] allTrackDataFormats = UnifiedGatewayEnumDeviceFormat.values();
    for (UnifiedGatewayEnumDeviceFormat trackDataFormat : allTrackDataFormats) {
      // Each commerce format must stay unique across constants. A repeat would make the later
      // constant replace the earlier one in this map.
      formatByCommerceTrackDataFormat.put(trackDataFormat.commerceTrackDataFormat, trackDataFormat);
    }
  }

  UnifiedGatewayEnumDeviceFormat(
          String label,
          ECLTrackDataFormat commerceTrackDataFormat) {
    this.label = label;
    this.commerceTrackDataFormat = commerceTrackDataFormat;
  }

  /**
   * Override the toString() method to use the captured label when providing to a caller
   *
   * @return The label for the Device Format
   */
  @Override
  @JsonValue
  public String toString() {
    return label;
  }


  /**
   * Retrieve java format value from commerce track data format
   *
   * @param commerceTrackDataFormat the Commerce track data format
   * @return the matching device format, or null if there is none
   */
  public static UnifiedGatewayEnumDeviceFormat getDeviceFormatFromCommerceTrackDataFormat(
      ECLTrackDataFormat commerceTrackDataFormat) {
    // Returns null for a null format or any commerce format not listed above.
    return formatByCommerceTrackDataFormat.get(commerceTrackDataFormat);
  }
}
