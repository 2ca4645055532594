/*
 * Sends a master/session MAC calculation to the pin pad after resolving its inputs: the key index
 * and session key get defaults when missing, and the key's character length sets the length code
 * sent. A missing or badly sized key throws the checked wrapper exception before any message is
 * sent. getResponse then reads only the MAC value from the shared facade.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperCheckedException;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.Base64Encoder;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;
import java.util.List;

class MasterSessionMacKeyCalculator implements MacValueCalculator {

    /**
     * Fetched once per calculator; supplies the loaded session key when the request has none.
     */
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    @Override
    public ERROR_ID calculateMacValue(IngenicoMacValueCalculationRequest request, IngenicoRbaWrapper rbaWrapper, CommerceLogger log) throws IngenicoRbaWrapperCheckedException {

        RbaMessageSender messageSender = RbaMessageSender.instance;

        int macKeyIndex = request.getMacKeyIndex();
        String sessionKey = request.getSessionKey();
        byte[] macData = request.getMacData();
        boolean isDataPreEncoded = request.isDataPreEncoded();

        // Request parameters
        // Fall back to master key index 9 when no index was given
        if (macKeyIndex == -1) {
            // Only -1 counts as missing; 0 or any other index is sent as given.
            macKeyIndex = 9;
        }

        // If no key was passed in, use the loaded MAC session key
        if (!StringUtil.isNotBlank(sessionKey)) {
            // With no key given and none loaded, the call fails before anything reaches the
            // terminal.
            if (configurationHelper.isMacSessionKeyLoaded()) {
                sessionKey = configurationHelper.getMacSessionKey();
            } else {
                throw new IngenicoRbaWrapperCheckedException(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyNotLoaded);
            }
        }

        // Some basic validation of the session key value and set the session key length the terminal expects
        int sessionKeyLength = -1;
        // Length is counted in characters: a 16-character key sends length 1 and a 32-character
        // key sends length 2. Any other length throws MacSessionKeyLengthInvalid, again before
        // sending.
        if (StringUtil.isNotBlank(sessionKey)) {
            switch(sessionKey.length()){
                case 16:
                    sessionKeyLength = 1;
                    break;
                case 32:
                    sessionKeyLength = 2;
                    break;
                default:
                    throw new IngenicoRbaWrapperCheckedException(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyLengthInvalid);
            }
        }

        // Unlike the DUKPT request, no KCV parameter is added, and the key index and session key
        // come from the request or the fallbacks above.
        List<ParamData> requestParamList = new ArrayList<>();

        // Request
        //    P80 ( req) Master key index
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_MASTER_KEY_IDX, Integer.toString(macKeyIndex), 0));
        //    P80 ( req) MasterSession MAC session key, 16 or 32 characters long
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY, sessionKey, 0));
        //    P80 ( req) Session key length
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_SESSION_KEY_LENGTH, Integer.toString(sessionKeyLength), 0));
        //    P80 ( req) MAC Data
        String requestParam;
        // Pre-encoded data is turned into a String with the platform default charset; otherwise
        // the bytes are Base64-encoded.
        if (isDataPreEncoded) {
            requestParam = new String(macData);
        } else {
            requestParam = Base64Encoder.encode(macData, false);
        }
        // The request's MAC data is cleaned up once the parameter string holds it.
        request.cleanupMacDataInMemory();
        requestParamList.add(new ParamData(PARAMETER_ID.P80_REQ_MAC_DATA, requestParam, 0));

        // Sent with recovery allowed, so connection errors get one reconnect and retry.
        ERROR_ID result = messageSender.sendMessage(rbaWrapper, MESSAGE_ID.M80_MAC_CALCULATION, requestParamList, null);

        log.debug("[INGENICO] MacKeyCalculatorMasterSession::doMacValueCalculation :: {}", result);

        return result;
    }

    @Override
    public IngenicoMacValueCalculationResponse getResponse() {
        RbaOperationFacade facade = RbaOperationFacade.instance;

        // Response parameters
        //    P80 ( req) MAC Value
        String macValue = facade.getStringParam(PARAMETER_ID.P80_RES_MAC_VALUE);

        return new IngenicoMacValueCalculationResponse(macValue);
    }
}
