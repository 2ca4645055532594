/*
 * Base for configuration-checker states: each subclass names its ConfigurationCheckerFlowState,
 * and shouldRun defaults to false, so a start request is ignored unless a subclass overrides it.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigurationCheckerState {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, getClass().getName());

    public boolean shouldRun() {
        return false;
    }

    public abstract ConfigurationCheckerFlowState getState();
}
