/*
 * Outcome processor whose only specialisations are the result type TerminalInfo and a
 * class-specific logger; both leading constructor arguments are passed as null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TerminalInfoRequest extends TransactionOutcomeProcessor<TerminalInfo>
{
    private static final Logger slf4jLogger = LoggerFactory.getLogger(TerminalInfoRequest.class);
    private final static CommerceLogger logger = CommerceLogger.getLogger(slf4jLogger, TerminalInfoRequest.class.getName());

    public TerminalInfoRequest()
    {
        super(null, null, TerminalInfo.class, logger);
    }
}
