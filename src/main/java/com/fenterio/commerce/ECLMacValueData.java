package com.fenterio.commerce;

/** Represents the MAC value that is generated from the POS.
 *
 */
public class ECLMacValueData {
    /** What type of Mac is this. */
    public enum MacType {
        /** The Canada Mac type. */
        CANADA
    }

    /**
     * All references are final and set once in the constructor.
     */
    private final MacType macType;
    private final ECCSensitiveDataInterface macValue;
    private final ECCSensitiveDataInterface macKsn;

    public ECLMacValueData(MacType macType, ECCSensitiveDataInterface macValue, ECCSensitiveDataInterface macKsn) {
        this.macType = macType;
        this.macValue = macValue;
        this.macKsn = macKsn;
    }

    /**
     * The KSN is optional; this form leaves getMacKsn returning null.
     */
    public ECLMacValueData(MacType macType, ECCSensitiveDataInterface macValue) {
        this(macType, macValue, null);
    }

    public MacType getMacType() {return this.macType;}
    public ECCSensitiveDataInterface getMacValue() {return this.macValue;}
    public ECCSensitiveDataInterface getMacKsn() {return this.macKsn;}
}
