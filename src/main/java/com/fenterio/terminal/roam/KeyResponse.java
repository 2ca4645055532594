/*
 * RuaResponse subtype whose accept calls the visitor's visitKeyResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class KeyResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitKeyResponse(this);
}
}
