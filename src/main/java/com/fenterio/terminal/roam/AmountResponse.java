/*
 * RuaResponse subtype whose accept calls the visitor's visitAmountResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class AmountResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitAmountResponse(this);
}
}
