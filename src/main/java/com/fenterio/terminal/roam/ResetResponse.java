/*
 * RuaResponse subtype whose accept calls the visitor's visitResetResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class ResetResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitResetResponse(this);
}
}
