/*
 * RuaResponse subtype whose accept calls the visitor's visitTrackResponse, so visitors handle it
 * separately.
 */
package com.fenterio.terminal.roam;

public class TrackResponse extends RuaResponse{
@Override
public void accept(final MessageVisitor messageVisitor)
{
  messageVisitor.visitTrackResponse(this);
}
}
