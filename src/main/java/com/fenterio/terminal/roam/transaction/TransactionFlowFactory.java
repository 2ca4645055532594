/*
 * Keeps the callback handler, configuration and connectivity helper it is given, and passes the
 * same three into every DefaultTransactionFlow it builds. Flows from one factory therefore share
 * those objects.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.EventCallbackHandler;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;

/**
 * Builds transaction flows that share the wrapper's callback handler, configuration and
 * connectivity helper.
 */
public class TransactionFlowFactory {

    /**
     * Set once in the constructor and never replaced, so every flow built gets the same handler.
     */
    private final EventCallbackHandler eventCallbackHandler;
    private final RoamConfiguration configuration;
    private final RuaConnectivityHelper connectivityHelper;

    public TransactionFlowFactory(EventCallbackHandler eventCallbackHandler, RoamConfiguration configuration,
                                  RuaConnectivityHelper connectivityHelper) {
        this.eventCallbackHandler = eventCallbackHandler;
        this.configuration = configuration;
        this.connectivityHelper = connectivityHelper;
    }

    /** Each call builds a new flow. */
    public DefaultTransactionFlow getDefaultTransactionFlow() {
        // Nothing is cached, so two calls give two separate flows wired to the same dependencies.
        return new DefaultTransactionFlow(eventCallbackHandler, configuration, connectivityHelper);
    }
}
