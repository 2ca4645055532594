/*
 * Exception raised with a fixed message when account vendor info is invalid.
 */
package com.fenterio.commerce;

class VendorInfoInvalidException extends CommerceException {
    VendorInfoInvalidException() {
        super("Account vendor info fields are invalid");
    }
}
