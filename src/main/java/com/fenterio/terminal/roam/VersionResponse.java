/*
 * RuaResponse subtype whose accept calls the visitor's visitVersionResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class VersionResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitVersionResponse(this);
}
}
