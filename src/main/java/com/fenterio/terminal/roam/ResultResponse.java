/*
 * RuaResponse subtype whose accept calls the visitor's visitResultResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class ResultResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitResultResponse(this);
  }
}
