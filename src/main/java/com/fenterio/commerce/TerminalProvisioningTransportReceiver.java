/*
 * Transport receiver for TerminalProvisioningRequest outcomes, built around the given processing
 * listener. It hands the base class a fixed receiver name, nulls for the next two arguments, and
 * this class's own logger.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TerminalProvisioningTransportReceiver extends TransactionTransportReceiver<TerminalProvisioningRequest>
{
    private static final Logger slf4jLogger = LoggerFactory.getLogger(TerminalProvisioningTransportReceiver.class);
    private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jLogger, TerminalProvisioningTransportReceiver.class.getName());


    TerminalProvisioningTransportReceiver(ECLTransactionProcessingListener listener)
    {
        super(listener, "UnifiedGatewayTerminalProvisioningTransportReceiver", null, null, logger);
    }

}
