/*
 * Unchecked exception for wrapper failures. Each constructor logs its message as an error when the
 * exception is built, so every instance is recorded whether or not it is caught. The third
 * constructor also carries an error object and logs that error's code.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoRbaWrapperException extends RuntimeException {
   
   private static final Logger logger = LoggerFactory.getLogger(IngenicoRbaWrapperException.class);
   private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoRbaWrapperException.class.getName());
   
   private IngenicoRbaWrapperError error;
   
   public IngenicoRbaWrapperException(String message) {
      super(message);
      commerceLogger.error("message: {}", message);
   }
   
   public IngenicoRbaWrapperException(String message, Throwable wrappedThrowable) {
      super(message, wrappedThrowable);
      commerceLogger.error("message: {}, cause: {}", message, wrappedThrowable);
   }
   
   public IngenicoRbaWrapperException(String message, IngenicoRbaWrapperError error) {
      super(message);
      setError(error);
      // The error's code is read here, so this constructor needs a non-null error.
      commerceLogger.error("message: {}, error: {}", message, error.getCode());
   }
   
   public IngenicoRbaWrapperError getError() {
      return error;
   }

   public void setError(IngenicoRbaWrapperError error) {
      this.error = error;
   }
}
