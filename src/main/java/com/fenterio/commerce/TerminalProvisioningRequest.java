/*
 * Outcome processor that deserializes results into TerminalProvisioningData and logs under this
 * class's name; the first two constructor arguments are passed as null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TerminalProvisioningRequest extends TransactionOutcomeProcessor<TerminalProvisioningData>
{
    private final static Logger slf4jlogger = LoggerFactory.getLogger(TerminalProvisioningRequest.class);
    private final static CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jlogger, TerminalProvisioningRequest.class.getName());

    public TerminalProvisioningRequest()
    {
        super(null, null, TerminalProvisioningData.class, defaultLogger);
    }
}
