package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.ArrayList;
import java.util.List;

/**
 * Distribution of certificate information downloaded from the Bms
 */
@SupportedSince(Version = "5.5.0")
public class ECLCertificateInfo {
    private List<ECLCertificateFile> certificateFiles;
    private String keystoreDate;
    private byte[] keystorePassword;

    /**
     * Starts with an empty file list and a null password. keystoreDate stays null until it is set.
     */
    public ECLCertificateInfo() {
        certificateFiles = new ArrayList<>();
        keystorePassword = null;
    }

    /**
     * @return a list containing all the certificate files downloaded to the server
     */
    public List<ECLCertificateFile> getCertificateFiles() {
        // Returns the held list itself, so changes a caller makes to it show up in this object.
        return certificateFiles;
    }

    /**
     * Adds a file to the list of certificate files downloaded to the server
     * @param fileToAdd the certificate file to add to the list
     */
    public void addCertificateFile(ECLCertificateFile fileToAdd) {
        certificateFiles.add(fileToAdd);
    }

    /**
     * @return the timestamp that the files in this ECLCertificateInfo were last updated
     */
    public String getKeystoreDate() {
        return keystoreDate;
    }

    /**
     * Gets the password (as a byte array) that protects the keystore
     * @return the keystore password
     */
    public byte[] getKeystorePassword() {
        // The array is stored and returned by reference, not copied. A caller changing its bytes
        // changes the password held here.
        return keystorePassword;
    }

    /**
     * Sets the keystore password
     * @param keystorePassword the keystore password, as a byte array
     */
    public void setKeystorePassword(byte[] keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    /**
     * Sets the date/time that the files in this ECLCertificateInfo were last updated
     * @param keystoreDate the date
     */
    public void setKeystoreDate(String keystoreDate) {
        this.keystoreDate = keystoreDate;
    }
}
