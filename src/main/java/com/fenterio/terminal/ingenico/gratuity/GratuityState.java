/*
 * Base for the gratuity flow states: each subclass gets a logger named after its own class, and
 * isStartable defaults to false, which IdleGratuityState overrides to true.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for FSM states within the gratuity flow.
 */
public abstract class GratuityState {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    @SuppressWarnings("unused")
    private final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, getClass().getName());


    public boolean isStartable() {
        return false;
    }

}
