package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAccountType;

/**
 * The account type chosen outside the reader (by the POS).
 */
public class IngenicoExtAccountTypeSelectionResponse extends IngenicoExtResponse {
    private final IngenicoAccountType accountType;

    public IngenicoExtAccountTypeSelectionResponse(IngenicoAccountType accountType) {
        this.accountType = accountType;
    }

    public IngenicoAccountType getAccountType() {
        return accountType;
    }
}
