/*
 * RuaResponse subtype whose accept calls the visitor's visitAbortResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class AbortResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitAbortResponse(this);
  }
}
