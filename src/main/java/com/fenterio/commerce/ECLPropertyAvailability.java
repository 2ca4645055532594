/*
 * Where a property is available: never, in searches, or in transaction identifier searches.
 */
package com.fenterio.commerce;

public enum ECLPropertyAvailability {
    NEVER,
    SEARCH,
    TRANSACTION_IDENTIFIER_SEARCH
}
