/*
 * RuaResponse subtype whose accept calls the visitor's visitDeviceResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class DeviceResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitDeviceResponse(this);
  }
}
