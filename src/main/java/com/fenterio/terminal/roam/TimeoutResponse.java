/*
 * RuaResponse subtype whose accept calls the visitor's visitTimeoutResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class TimeoutResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitTimeoutResponse(this);
}
}
