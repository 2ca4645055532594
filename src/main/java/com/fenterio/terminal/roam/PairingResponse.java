/*
 * RuaResponse subtype whose accept calls the visitor's visitPairingResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class PairingResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitPairingResponse(this);
}
}
