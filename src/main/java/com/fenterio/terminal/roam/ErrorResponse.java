/*
 * RuaResponse subtype whose accept calls the visitor's visitErrorResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class ErrorResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitErrorResponse(this);
}
}
