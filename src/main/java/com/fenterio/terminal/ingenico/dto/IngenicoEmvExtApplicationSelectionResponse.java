package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLEmvApplication;

/**
 * The card application chosen outside the reader (by the POS) for an EMV transaction.
 */
public class IngenicoEmvExtApplicationSelectionResponse extends IngenicoExtResponse {
    private final ECLEmvApplication emvApplication;

    public IngenicoEmvExtApplicationSelectionResponse(ECLEmvApplication emvApplication) {
        this.emvApplication = emvApplication;
    }

    public ECLEmvApplication getEmvApplication() {
        return emvApplication;
    }
}
