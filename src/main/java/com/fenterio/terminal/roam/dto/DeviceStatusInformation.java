/*
 * Mutable holder for a card reader's status: connection indicator, battery charging state, battery
 * level and a numeric charge level, filled in through setters and read back through getters.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaCardReaderBatteryChargingState;
import com.fenterio.terminal.roam.RuaCardReaderBatteryLevel;
import com.fenterio.terminal.roam.RuaCardReaderConnectionIndicator;

public class DeviceStatusInformation
{
  private RuaCardReaderBatteryChargingState batteryChargingState;
  private RuaCardReaderBatteryLevel batteryLevel;
  /**
   * Boxed so it can stay null; unlike the three enum fields, the constructor gives it no starting
   * value.
   */
  private Long chargeLevel;
  private RuaCardReaderConnectionIndicator connectionStatus;

  public DeviceStatusInformation()
  {
    // Starting the enum fields at UNSET means a fresh object reports UNSET, not null, for anything
    // the reader has not yet filled in.
    this.setConnectionStatus(RuaCardReaderConnectionIndicator.UNSET);
    this.setBatteryChargingState(RuaCardReaderBatteryChargingState.UNSET);
    this.setBatteryLevel(RuaCardReaderBatteryLevel.UNSET);
  }

  public RuaCardReaderBatteryChargingState getBatteryChargingState()
  {
    return batteryChargingState;
  }

  public RuaCardReaderBatteryLevel getBatteryLevel()
  {
    return batteryLevel;
  }

  public Long getChargeLevel()
  {
    return chargeLevel;
  }

  public RuaCardReaderConnectionIndicator getConnectionStatus()
  {
    return connectionStatus;
  }

  public void setBatteryChargingState(final RuaCardReaderBatteryChargingState batteryChargingState)
  {
    this.batteryChargingState = batteryChargingState;
  }

  public void setBatteryLevel(final RuaCardReaderBatteryLevel batteryLevel)
  {
    this.batteryLevel = batteryLevel;
  }

  public void setChargeLevel(final Long chargeLevel)
  {
    this.chargeLevel = chargeLevel;
  }

  public void setConnectionStatus(final RuaCardReaderConnectionIndicator connectionStatus)
  {
    this.connectionStatus = connectionStatus;
  }
}
