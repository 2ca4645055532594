/*
 * Lists the known terminal models and maps a reported model name to one of them, falling back to
 * UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum IngenicoDeviceModel
{
  UNKNOWN(""),
  ICMP("icm122"),
  ISC250("isc250"),
  IPP320("ipp320"),
  IPP320V4("ipp320v4"),
  IUC285("iuc285"),
  LINK2500("lk2500"),
  LINK2500V2("lk2500v2"),
  LANE3000("l3000"),
  LANE3600TS("l3600ts"),
  LANE5000("l5000"),
  LANE8000("l8000"),
  SELF3000("s3000"),
  SELF4000("s4000"),
  DX8000("dx8000");

  /**
   * Filled once by the static block, keyed by each constant's lower-case name, with UNKNOWN under
   * the empty key.
   */
  private static final Map<String, IngenicoDeviceModel> modelsByName = new HashMap<String, IngenicoDeviceModel>();

  static
  {
    Set<IngenicoDeviceModel> set = EnumSet.allOf(IngenicoDeviceModel.class);
    for (IngenicoDeviceModel deviceModel : set)
    {
      modelsByName.put(deviceModel.deviceModelName, deviceModel);
    }
  }

  private final String deviceModelName;

  private IngenicoDeviceModel(String deviceModelName)
  {
    this.deviceModelName = deviceModelName;
  }

  public String getDeviceModelName()
  {
    return this.deviceModelName;
  }

  public static IngenicoDeviceModel getDeviceModel(String deviceModelName)
  {
    if (deviceModelName == null)
    {
      return IngenicoDeviceModel.UNKNOWN;
    }

    // Trims and lower-cases before the lookup, so " LK2500V2 " finds LINK2500V2, while a blank or
    // unlisted name such as "lk2500x" gives UNKNOWN.
    IngenicoDeviceModel deviceModel = modelsByName.get(deviceModelName.trim().toLowerCase());
    return (deviceModel != null) ? deviceModel : IngenicoDeviceModel.UNKNOWN;
  }
}
