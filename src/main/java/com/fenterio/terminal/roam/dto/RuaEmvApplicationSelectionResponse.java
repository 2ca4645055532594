package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLEmvApplication;

/**
 * The EMV application chosen from those the card offered.
 */
public class RuaEmvApplicationSelectionResponse {

    private final ECLEmvApplication application;

    public RuaEmvApplicationSelectionResponse(ECLEmvApplication application) {
        this.application = application;
    }

    public ECLEmvApplication getApplication() {
        return application;
    }
}
