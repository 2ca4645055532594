package com.fenterio.commerce.datatype;

public enum ECLMposAcceptanceDeviceMode
{
  /**
   * The uninitialized value.
   */
  UNSET(" "),

  /**
   * MPOS settings are not applicable.
   */
  NON_MPOS(" "),

  /**
   * MPOS with Added Dongle
   */
  MPOS_WITH_DONGLE("0"),

  /**
   * MPOS Off-The-Shelf
   */
  MPOS_OFF_THE_SHELF("1");

  /**
   * UNSET and NON_MPOS share the code " ", so a code alone cannot tell them apart.
   */
  private final String code;

  ECLMposAcceptanceDeviceMode(String code)
  {
    this.code = code;
  }

  public String getCode()
  {
    return this.code;
  }

  public static boolean isUnset(ECLMposAcceptanceDeviceMode eclMposAcceptanceDeviceMode)
  {
    // Null counts as unset, but NON_MPOS does not.
    return eclMposAcceptanceDeviceMode == null || eclMposAcceptanceDeviceMode == ECLMposAcceptanceDeviceMode.UNSET;
  }

}
