package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * AVS result code
 */
@SupportedSince(Version = "6.1.0")
public enum ECLAvsResponseCode {
    /**
     * No value has been set yet.
     */
    UNSET,

    /**
     * The result code could not be mapped into standard values.
     */
    UNKNOWN,

    /**
     * The server returned an error for AVS.
     */
    AVS_ERROR,

    /**
     * AVS is not supported.
     */
    AVS_NOT_SUPPORTED,

    /**
     * AVS information is not available.
     */
    AVS_NOT_AVAILABLE,

    /**
     * Address and ZIP code are in the wrong format.
     */
    ADDRESS_AND_ZIP_CODE_IN_WRONG_FORMAT,

    /**
     * Address and ZIP code are not matched.
     */
    ADDRESS_AND_ZIP_NOT_MATCH,

    /**
     * Address matched but ZIP code is in the wrong format.
     */
    ADDRESS_MATCH_BUT_ZIP_CODE_IN_WRONG_FORMAT,

    /**
     * Address matched but ZIP code not matched.
     */
    ADDRESS_MATCH_BUT_ZIP_CODE_NO_MATCH,

    /**
     * Address and ZIP code are matched.
     */
    ADDRESS_AND_ZIP_CODE_MATCH,

    /**
     * ZIP code matched but address not matched.
     */
    ZIP_CODE_MATCH_BUT_ADDRESS_NOT_MATCH
}
