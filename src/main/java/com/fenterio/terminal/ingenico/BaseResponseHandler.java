/*
 * Abstract base for ResponseHandler implementations that adds no behaviour of its own, only a
 * static SLF4J logger and a CommerceLogger wrapping it, both named after DefaultTransactionFlow.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseResponseHandler implements ResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(DefaultTransactionFlow.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DefaultTransactionFlow.class.getName());
}
