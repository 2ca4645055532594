/*
 * A response subclass adding no fields that dispatches to visitSimpleResponse.
 */
package com.fenterio.terminal.roam;

public class SimpleResponse extends RuaResponse {
    @Override
    public void accept(final MessageVisitor visitor) {
        visitor.visitSimpleResponse(this);
    }
}
