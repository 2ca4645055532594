/*
 * RuaResponse subtype whose accept calls the visitor's visitReceiptResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class ReceiptResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitReceiptResponse(this);
}
}
