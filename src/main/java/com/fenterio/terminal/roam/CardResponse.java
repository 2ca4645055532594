/*
 * RuaResponse subtype whose accept calls the visitor's visitCardResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class CardResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitCardResponse(this);
  }
}
