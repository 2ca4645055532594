package com.fenterio.commerce.rbaconnector;

import com.alnolix.rba_sdk.PARAMETER_ID;

/**
 * One parameter of a message to the card reader. The action tells how it goes into the message:
 * SET replaces the parameter's value, RESET clears it, ADD appends one more value to a parameter
 * that the message carries several times (e.g. one group/index pair per configuration item).
 */
public class ParamData {
    public static final int SET = 0;
    public static final int RESET = 1;
    public static final int ADD = 2;

    private final PARAMETER_ID id;
    private final String value;
    private final int action;

    public ParamData(PARAMETER_ID id, String value, int action) {
        this.id = id;
        this.value = value;
        this.action = action;
    }

    public PARAMETER_ID getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int getAction() {
        return action;
    }
}
