/*
 * RuaResponse subtype whose accept calls the visitor's visitPinResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class PinResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitPinResponse(this);
  }
}
