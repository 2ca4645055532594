/*
 * Builds the parameter map for an EMV complete-transaction command. The constructor fixes the
 * command and a default response-code list, and the setters add the host's authorization results
 * before getAllParameters hands the map on. Each setter overwrites any earlier value for its key,
 * so calling one twice keeps the last value.
 */
package com.fenterio.terminal.roam.dto;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;

import java.util.EnumMap;

public class RuaSendCommandEmvCompleteTransactionRequest {


    private final EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);

    public RuaSendCommandEmvCompleteTransactionRequest() {
        this.parameters.put(Parameter.Command, Command.EMVCompleteTransaction);
        this.parameters.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
    }
    
    /**
     * Returns the live map, not a copy, so later setter calls or edits by the caller show up in a
     * map that was already returned.
     */
    public EnumMap<Parameter, Object> getAllParameters() {
        return this.parameters;
    }

    public void setAuthCode(String authCode) {
        this.parameters.put(Parameter.AuthorizationCode, authCode);
    }

    public void setAuthResponseCode(String authResponseCode, boolean isOffline, boolean isOnline) {
        // A null code leaves ResultofOnlineProcess and AuthorizationResponseCode unset, or at
        // whatever a previous call stored.
        if (authResponseCode != null) {
            
            // Only Z3, in any case, yields 02; every other code, such as 00, yields 01.
            String resultofOnlineProcess = authResponseCode.equalsIgnoreCase("Z3") ? "02" : "01";
            
            this.parameters.put(Parameter.ResultofOnlineProcess, resultofOnlineProcess);

            if (authResponseCode.equalsIgnoreCase("01")) {
                if (isOffline && isOnline) {
                    // response code 01 is sent to the reader as 05 when both flags are set
                    authResponseCode = "05";
                }
            }

            // The 01 check above compares plain text, so it has to run before this conversion; the
            // map then holds only the converted form of the code.
            authResponseCode = HexUtils.convertASCII2HexaDecimal(authResponseCode);
            
            this.parameters.put(Parameter.AuthorizationResponseCode, authResponseCode);
        }
    }

    public void setIssuerAuthData(String issuerAuthenticationData) {
        this.parameters.put(Parameter.IssuerAuthenticationData, issuerAuthenticationData);
    }

    public void setIssuerScript1(String issuerScript1) {
        this.parameters.put(Parameter.IssuerScript1, issuerScript1);
    }

    public void setIssuerScript2(String issuerScript2) {
        this.parameters.put(Parameter.IssuerScript2, issuerScript2);
    }
}
