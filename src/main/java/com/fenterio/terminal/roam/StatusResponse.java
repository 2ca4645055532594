/*
 * A response subclass adding no fields that dispatches to visitStatusResponse.
 */
package com.fenterio.terminal.roam;

public class StatusResponse extends RuaResponse {
    @Override
    public void accept(final MessageVisitor visitor) {
        visitor.visitStatusResponse(this);
    }
}
