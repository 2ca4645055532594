package com.fenterio.commerce;

/**
 * These flags are held in the options set of ECLCardReaderAttributes. SIGNATURE decides
 * isCapableOfSignature.
 */
public enum ECLCardReaderOption {
    /** Indicates whether the Card Reader submits gratuity data. */
    GRATUITY,
    /** Indicates whether the Card Reader is capable of signature. */
    SIGNATURE,
    /** Indicates whether the Card Reader is displayless. */
    DISPLAYLESS,
    /** Indicates whether the Card Reader supports the ECL UI Framework */
    UI_FRAMEWORK
}
