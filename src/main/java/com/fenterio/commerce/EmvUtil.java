/*
 * Maps a CVM Results string to an ECLCardholderVerificationMethod by matching its first two
 * characters against fixed code groups. Input that matches no group, and null or empty input,
 * gives UNKNOWN.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.Arrays;

/**
 * A class to manage EMV details
 */
public class EmvUtil {

    /**
     * Each array holds two-character codes that are compared exactly and case-sensitively, so "1e"
     * matches no group. No code appears in two arrays, so the order of the checks in convertCvmr
     * does not change the result.
     */
    private static final String[] failedCodes = {"00", "40"};
    private static final String[] pinCodes = {"01", "41", "02", "42", "04", "44"};
    private static final String[] pinAndSignatureCodes = {"03", "43", "05", "45"};
    private static final String[] signatureCodes = {"1E", "5E"};
    private static final String[] noCvmRequiredCodes = {"1F", "5F"};
    private static final String[] noCvmPerformedCodes = {"3F", "7F"};

    /**
     * Takes a CVM Results string and converts it to a cardholder verification method
     *
     * @param cvmResult the CVMR
     * @return the card holder verification method to which the cvm results code maps
     */
    public static ECLCardholderVerificationMethod convertCvmr(String cvmResult) {

        // Input that ECLStringUtil.isNullOrEmpty rejects skips matching and falls through to
        // UNKNOWN. A non-empty string shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException, so callers pass at least two characters.
        if (!ECLStringUtil.isNullOrEmpty(cvmResult, true)) {

            // Only the first two characters are read. For example, "5E0002" yields "5E", which is
            // in signatureCodes, so SIGNATURE is returned and the rest of the string is ignored.
            if (Arrays.asList(failedCodes).contains(cvmResult.substring(0, 2))) {
                return ECLCardholderVerificationMethod.FAILED;
            } else if (Arrays.asList(pinCodes).contains(cvmResult.substring(0, 2))) {
                return ECLCardholderVerificationMethod.PIN;
            } else if (Arrays.asList(pinAndSignatureCodes).contains(cvmResult.substring(0, 2))) {
                return ECLCardholderVerificationMethod.PIN_AND_SIGNATURE;
            } else if (Arrays.asList(signatureCodes).contains(cvmResult.substring(0, 2))) {
                return ECLCardholderVerificationMethod.SIGNATURE;
            } else if (Arrays.asList(noCvmRequiredCodes).contains(cvmResult.substring(0, 2))) {
                return ECLCardholderVerificationMethod.NO_CVM_REQUIRED;
            } else if (Arrays.asList(noCvmPerformedCodes).contains(cvmResult.substring(0, 2))) {
                return ECLCardholderVerificationMethod.NO_CVM_PERFORMED;
            }
        }

        return ECLCardholderVerificationMethod.UNKNOWN;
    }
}
