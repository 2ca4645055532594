package com.fenterio.terminal.ingenico.dto;

/**
 * The MAC the reader calculated, with the KSN of a DUKPT MAC key (null for master/session keys).
 */
public class IngenicoMacValueCalculationResponse {
    private final String macValue;
    private final String macKsn;

    public IngenicoMacValueCalculationResponse(String macValue) {
        this(macValue, null);
    }

    public IngenicoMacValueCalculationResponse(String macValue, String macKsn) {
        this.macValue = macValue;
        this.macKsn = macKsn;
    }

    public String getMacValue() {
        return macValue;
    }

    public String getMacKsn() {
        return macKsn;
    }
}
