/*
 * Validation errors for connection criteria: an empty type list, a disallowed type combination, or
 * an invalid address.
 */
package com.fenterio.commerce.datatype;

public enum ECLConnectionCriteriaValidationError {
    EmptyDeviceProviderTypes,
    EmptyConnectionTypes,
    EmptyDeviceTypes,
    InvalidConnectionTypesForServerMode,
    InvalidDeviceTypesForProviderTypes,
    InvalidConnectionTypesForProviderTypes,
    InvalidInetAddress
}
