/*
 * A mutable holder, filled through its setters, for a PIN block, the method it was encrypted with
 * and a key serial number.
 */
package com.fenterio.terminal.ingenico;

/**
 * An encrypted PIN block from the reader, with the KSN that DUKPT encryption adds.
 */
public class IngenicoPinData {
    private IngenicoPinEntryEncryptionMethod encryptionMethod;
    private String pinData;
    /**
     * Stays null until setKsn is called; nothing here checks that it is set only when the method
     * is DUKPT.
     */
    private String ksn;

    public IngenicoPinEntryEncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
}
