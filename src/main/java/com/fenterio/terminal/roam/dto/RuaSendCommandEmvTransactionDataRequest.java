/*
 * Builds the map of amount and currency parameters for an EMV transaction-data command. The
 * constructor fills every entry, and addParameterValue can add or replace entries afterwards.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;
import java.util.Locale;

public class RuaSendCommandEmvTransactionDataRequest {

    private final EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
    private final String transactionId;

    public RuaSendCommandEmvTransactionDataRequest(String transactionId, ECLMoney amount, ECLMoney amountOther) {
        this.transactionId = transactionId;

        // Pads to twelve digits, so an amount of 1234 becomes 000000001234; a null amount throws
        // NullPointerException here.
        String emvAmount = String.format(Locale.US, "%012d", amount.getAmount());

        addParameterValue(Parameter.AmountAuthorizedNumeric, emvAmount);

        // set default currency, but also other fields that pair with it.
        addParameterValue(Parameter.TransactionCurrencyCode, "0840");
        addParameterValue(Parameter.TerminalCountryCode, "0840");

        // A null amountOther is sent as twelve zeros rather than being left out.
        emvAmount = String.format(Locale.US, "%012d", (amountOther != null ? amountOther.getAmount() : 0L));
        addParameterValue(Parameter.AmountOtherNumeric, emvAmount);
    }

    public void addParameterValue(Parameter key, String value) {
        parameters.put(key, value);
    }

    public EnumMap<Parameter, Object> getAllParameters() {
        return parameters;
    }
}
