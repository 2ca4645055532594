/*
 * Exception raised with a fixed message when account credentials are invalid.
 */
package com.fenterio.commerce;

class CredentialsInvalidException extends CommerceException {
    CredentialsInvalidException() {
        super("Account credentials are invalid");
    }
}
