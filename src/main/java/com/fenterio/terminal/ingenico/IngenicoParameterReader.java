/*
 * Reads one string parameter from the shared RbaOperationFacade, logs it at debug level, and
 * returns null for an empty value so that callers see a single absent case.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.alnolix.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoParameterReader {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoParameterReader.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoParameterReader.class.getName());

    public String getParameter(PARAMETER_ID parameterId) {
        String paramValue = RbaOperationFacade.instance.getStringParam(parameterId);
        commerceLogger.debug("[INGENICO] getParameter :: " + parameterId + " == " + paramValue);
        // Both null and "" come back as null.
        return paramValue == null || paramValue.isEmpty() ? null : paramValue;
    }
}
