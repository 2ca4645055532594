/*
 * Contract for computing a MAC on the pin pad. calculateMacValue sends the request and returns the
 * terminal's error code, then getResponse reads the result. MacCalculatorFactory chooses the
 * implementation.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperCheckedException;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.alnolix.rba_sdk.ERROR_ID;

interface MacValueCalculator {

    ERROR_ID calculateMacValue(IngenicoMacValueCalculationRequest request, IngenicoRbaWrapper rbaWrapper, CommerceLogger log) throws IngenicoRbaWrapperCheckedException;

    IngenicoMacValueCalculationResponse getResponse();

}
