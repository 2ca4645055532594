package com.fenterio.terminal.roam.dto;

/**
 * Wraps the given status object as is. No copy is made, and null is accepted.
 */
public class RuaDeviceStatusResponse
{

  private DeviceStatusInformation deviceStatusInformation;

  /**
   * RuaDeviceStatusResponse Constructor.
   */

  public RuaDeviceStatusResponse(final DeviceStatusInformation deviceStatusInformation)
  {
    this.deviceStatusInformation = deviceStatusInformation;
  }

  /**
   * Called to get information about a devices status.
   *
   * @return DeviceStatusInformation Returns a completed DeviceStatusInformation object.
   */
  public DeviceStatusInformation getDeviceStatusInformation()
  {
    return deviceStatusInformation;
  }
}
