/*
 * An unchecked exception that logs its message, together with the cause or error code, at error
 * level as soon as it is constructed, and can carry a RuaWrapperError.
 */
package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class RuaWrapperException extends RuntimeException {
    private static final CommerceLogger logger = CommerceLogger.getLogger(RuaWrapperException.class);
    /**
     * Set only by the error constructor or by setError; null otherwise.
     */
    private RuaWrapperError error;

    public RuaWrapperException(String message) {
        super(message);
        logger.error("message: {}", message);
    }

    public RuaWrapperError getError() {
        return error;
    }

    public void setError(RuaWrapperError error) {
        this.error = error;
    }

    public RuaWrapperException(String message, Throwable cause) {
        super(message, cause);
        logger.error("message: {}, cause: {}", message, cause);
    }

    public RuaWrapperException(String message, RuaWrapperError error) {
        super(message);
        setError(error);
        // Calls error.getCode(), so this constructor needs a non-null error or it throws
        // NullPointerException.
        logger.error("message: {}, error: {}", message, error.getCode());
    }
}
