package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Wraps one response code string. Use isApproved rather than comparing the code to APPROVAL,
 * because it also accepts partial approvals, other letter case and surrounding spaces.
 */
@SupportedSince(Version = "2.4.0")
public class ECLResponseCode {
    /// Approval response.
    public static final String APPROVAL = "AA";

    /// Declined response.
    public static final String DECLINED = "ND";

    /// Partial approval response.
    public static final String PARTIAL_APPROVAL = "AP";

    /// Represents an unknown response code.
    public static final ECLResponseCode UNKNOWN = new ECLResponseCode();

    private String code;

    /**
     * Initializes an instance of the ECLResponseCode class with the provided response code.
     *
     * @param code The response code.
     */
    public ECLResponseCode(String code) {
        this.code = code;
    }

    /** Initializes an instance of the ECLResponseCode class. */
    private ECLResponseCode() {
        // Used only for UNKNOWN; its empty code makes isApproved return false.
        this.code = "";
    }

    /**
     * Gets the response code.
     *
     * @return The response code.
     */
    public String getCode() {
        return this.code;
    }

    /**
     * Sets the response code.
     *
     * @param code The response code.
     */
    private void setCode(String code) {
        this.code = code;
    }

    /**
     * True for "AA" or "AP" after trimming, ignoring case; " ap " counts as approved. A null
     * responseCode or a null or blank code yields false.
     */
    static public boolean isApproved(ECLResponseCode responseCode) {
        boolean approved = false;
        if (responseCode != null) {
            String code = responseCode.getCode();
            approved = !ECLStringUtil.isNullOrEmpty(code, true) && (
                ( 0 == APPROVAL.compareToIgnoreCase(code.trim()) ) ||
                ( 0 == PARTIAL_APPROVAL.compareToIgnoreCase(code.trim()) ) );
        }
        return approved;
    }
}
