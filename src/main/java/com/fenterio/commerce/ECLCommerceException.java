/*
 * Exception that carries an ECLCommerceError code along with its message; constructing with a code
 * alone uses the fixed message ECLCommerceException.
 */
package com.fenterio.commerce;

public class ECLCommerceException extends CommerceException {

    private ECLCommerceError.Codes code;

    public ECLCommerceException(ECLCommerceError.Codes code, String message) {
        super(message);
        this.code = code;
    }

    public ECLCommerceException(ECLCommerceError.Codes code) {
        this(code, "ECLCommerceException");
    }

    public ECLCommerceError.Codes getCode() {
        return code;
    }
}
