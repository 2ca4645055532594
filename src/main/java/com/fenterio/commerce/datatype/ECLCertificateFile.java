package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.InputStream;

/**
 * Models a certificate business object, which is a file to go to the keystore and a pointer back to the Device object
 */
@SupportedSince(Version = "5.5.0")
public class ECLCertificateFile {
    private ECLConnectionParameter eclConnectionParameter;
    private String filename;
    private InputStream fileContents;

    /**
     * The three references are stored as passed. The stream is neither read, copied nor closed
     * here.
     */
    public ECLCertificateFile(ECLConnectionParameter eclConnectionParameter,
                              String filename,
                              InputStream fileContents) {
        this.eclConnectionParameter = eclConnectionParameter;
        this.filename = filename;
        this.fileContents = fileContents;
    }

    /**
     * @return the ECLConnectionParameter for this certificate
     */
    public ECLConnectionParameter getEclConnectionParameter() {
        return eclConnectionParameter;
    }

    /**
     * @return the filename for this certificate
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return the InputStream containing this certificate
     */
    public InputStream getFileContents() {
        return fileContents;
    }
}
