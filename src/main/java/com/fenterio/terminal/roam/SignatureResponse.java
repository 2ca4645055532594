/*
 * RuaResponse subtype whose accept calls the visitor's visitSignatureResponse, so visitors handle
 * it separately.
 */
package com.fenterio.terminal.roam;

public class SignatureResponse extends RuaResponse
{
  @Override
  public void accept(final MessageVisitor messageVisitor) {
    messageVisitor.visitSignatureResponse(this);
  }

}
