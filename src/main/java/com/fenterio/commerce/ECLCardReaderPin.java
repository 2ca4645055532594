package com.fenterio.commerce;

/**
 * This holds a PIN from the card reader together with its key serial number and encryption method.
 */
public class ECLCardReaderPin {
    private String ksn;
    private String pin;
    private ECLEncryptionMethod encryptionMethod;

    /**
     * The argument order is method, ksn, pin. Both ksn and pin are strings, so swapping them still
     * compiles.
     */
    public ECLCardReaderPin(ECLEncryptionMethod encryptionMethod, String ksn, String pin) {
        this.ksn = ksn;
        this.pin = pin;
        this.encryptionMethod = encryptionMethod;
    }

    /** Method used to encrypt the pin. */
    public ECLEncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    /** Key Serial Number for the pin. */
    public String getKsn() {
        return ksn;
    }

    /** Pin retrieved from the card reader. */
    public String getPin() {
        return pin;
    }
}
