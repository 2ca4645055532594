/*
 * Three kinds of card eligibility lookup: DCC, credit surcharge and service fee.
 */
package com.fenterio.commerce;

public enum ECLCardEligibilityLookupType {
    DCC,
    CREDIT_SURCHARGE,
    SERVICE_FEE
}
