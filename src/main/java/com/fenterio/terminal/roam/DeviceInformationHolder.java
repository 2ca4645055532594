/*
 * Process-wide holder for the latest RuaDeviceInformation, reached through getInstance(). The
 * instance is created eagerly and recreated only if the static field is set to null.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

public class DeviceInformationHolder
{
  
  public static DeviceInformationHolder instance = new DeviceInformationHolder();
  
  public RuaDeviceInformation deviceInformation = null;
  
  public static DeviceInformationHolder getInstance()
  {
    if (instance == null)
    {
      instance = new DeviceInformationHolder();
    }
    return instance;
  }
  
  public RuaDeviceInformation getDeviceInformation()
  {
    return this.deviceInformation;
  }
  
  public void setDeviceInformation(RuaDeviceInformation pDeviceInformation)
  {
    deviceInformation = pDeviceInformation;
  }
  
}
