package com.fenterio.terminal.ingenico;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The response handlers registered, in the order added, for the reader's answers to one operation.
 * EventCallbackHandler creates it.
 */
public class ResponseHandlerChain {
    private final List<ResponseHandler> handlers = new CopyOnWriteArrayList<>();

    ResponseHandlerChain(ResponseHandler first) {
        if (first != null) {
            handlers.add(first);
        }
    }

    public void addCommand(ResponseHandler handler) {
        handlers.add(handler);
    }

    public List<ResponseHandler> getHandlers() {
        return handlers;
    }
}
