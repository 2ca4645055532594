/*
 * Progress notice carrying the library's ProgressMessage and a text message, both fixed at
 * construction. Its inherited parameter map starts empty, and accept dispatches to
 * visitProgressResponse.
 */
package com.fenterio.terminal.roam;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

public class ProgressResponse extends RuaResponse
{
  public ProgressResponse(final ProgressMessage pProgressMessage, final String pMessage)
  {
    progressMessage = pProgressMessage;
    message = pMessage;
  }

  public final String message;
  public final ProgressMessage progressMessage;

  public String getMessage() {
    return message;
  }

  public ProgressMessage getProgressMessage() {
    return progressMessage;
  }

  @Override
  public void accept(final MessageVisitor pMessageVisitor) {
    pMessageVisitor.visitProgressResponse(this);
  }
}
