/*
 * Builds and sends the DUKPT MAC calculation message to the pin pad, then reads the MAC value and
 * key serial number back from the shared RBA facade. calculateMacValue must run first, since
 * getResponse takes no input and only reads response parameters.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.util.Base64Encoder;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;
import java.util.List;

class DukptMacKeyCalculator implements MacValueCalculator {

    @Override
    public ERROR_ID calculateMacValue(IngenicoMacValueCalculationRequest request, IngenicoRbaWrapper rbaWrapper, CommerceLogger log) {

        RbaMessageSender messageSender = RbaMessageSender.instance;

        byte[] macData = request.getMacData();
        boolean isDataPreEncoded = request.isDataPreEncoded();

        // The first four parameters are the same fixed values on every DUKPT request; only the MAC
        // data varies.
        List<ParamData> requestParamList = new ArrayList<>();

        // Request
        //    P80 ( req) Master key index
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_MASTER_KEY_IDX, "1", 0));
        //    P80 ( req) Encr MAC session key value
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY, "00000000000000000000000000000000", 0));
        //    P80 ( req) Session key length
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_SESSION_KEY_LENGTH, "2", 0));
        //    P80 ( req) KCV (Key Check Value)
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_KCV, "00000000", 0));
        //    P80 ( req) MAC Data
        String requestParam;
        // Pre-encoded data is turned into a String with the platform default charset; otherwise
        // the raw bytes are Base64-encoded before being added.
        if (isDataPreEncoded) {
            requestParam = new String(macData);
        } else {
            requestParam = Base64Encoder.encode(macData, false);
        }
        // The request's MAC data is cleaned up right after the parameter string is built; the
        // string is what gets sent.
        request.cleanupMacDataInMemory();
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_MAC_DATA, requestParam, 0));

        // Sent with connection recovery allowed and no tag list, so a connection, I/O or timeout
        // error leads to one reconnect and retry.
        ERROR_ID result = messageSender.sendMessage(rbaWrapper, MESSAGE_ID.M80_MAC_CALCULATION, requestParamList, null);

        log.debug("[INGENICO] MacKeyCalculatorDUKPT::doMacValueCalculation :: {}", result);

        return result;
    }

    @Override
    public IngenicoMacValueCalculationResponse getResponse() {
        RbaOperationFacade facade = RbaOperationFacade.instance;

        // Response parameters
        //    P80 ( req) MAC Value
        String macValue = facade.getStringParam(PARAMETER_ID.P80_RES_MAC_VALUE);
        //    P80 ( req) KSN (Key Serial Number)
        String ksn = facade.getStringParam(PARAMETER_ID.P80_RES_KSN);

        return new IngenicoMacValueCalculationResponse(macValue, ksn);
    }
}
