/*
 * RuaResponse subtype whose accept calls the visitor's visitEmvResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class EmvResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitEmvResponse(this);
  }

}
