/*
 * How a transaction is authorized; only the card issuer is offered.
 */
package com.fenterio.commerce.datatype;

public enum ECLTransactionAuthorizationMode {
    ISSUER
}
