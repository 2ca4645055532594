/*
 * RuaResponse subtype whose accept calls the visitor's visitConfigResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class ConfigResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitConfigResponse(this);
  }

}
