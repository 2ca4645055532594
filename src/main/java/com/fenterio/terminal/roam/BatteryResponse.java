/*
 * RuaResponse subtype whose accept calls the visitor's visitBatteryResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class BatteryResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitBatteryResponse(this);
}
}
