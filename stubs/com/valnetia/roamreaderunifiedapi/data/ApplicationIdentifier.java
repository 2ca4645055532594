// Stand-in for the ROAM reader SDK's ApplicationIdentifier: an EMV application (AID) the reader accepts,
// or one that a card offers.
package com.valnetia.roamreaderunifiedapi.data;

public class ApplicationIdentifier {
    private final String rid;
    private final String pix;
    private final String cvmLimit;
    private final String tlvData;
    private final String applicationLabel;

    private ApplicationIdentifier(String rid, String pix, String cvmLimit, String tlvData, String applicationLabel) {
        this.rid = rid;
        this.pix = pix;
        this.cvmLimit = cvmLimit;
        this.tlvData = tlvData;
        this.applicationLabel = applicationLabel;
    }

    /** An application as a card offers it. */
    public ApplicationIdentifier(String rid, String pix, String applicationLabel) {
        this(rid, pix, null, null, applicationLabel);
    }

    /**
     * Only rid and pix are kept; the other four arguments are dropped, and the CVM limit, TLV data
     * and label stay null.
     */
    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
                                 String priorityIndex, String selectionFlags) {
        this(rid, pix, null, null, null);
    }

    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
                                 String priorityIndex, String selectionFlags, String tlvData) {
        this(rid, pix, null, tlvData, null);
    }

    /**
     * Floor limit, transaction limit, terminal capabilities, versions and flags are dropped here.
     */
    public ApplicationIdentifier(String rid, String pix, String terminalAppVersion, String minIccAppVersion,
                                 String priorityIndex, String selectionFlags, String floorLimit, String cvmLimit,
                                 String transactionLimit, String terminalCapabilities, String tlvData) {
        this(rid, pix, cvmLimit, tlvData, null);
    }

    public String getAID() {
        return rid + pix;
    }

    public String getRID() {
        return rid;
    }

    public String getPIX() {
        return pix;
    }

    public String getCVMLimit() {
        return cvmLimit;
    }

    public String getTLVData() {
        return tlvData;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }
}
