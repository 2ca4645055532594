/*
 * Two availability levels for a criterion: never, or optional.
 */
package com.fenterio.commerce;

public enum ECLCriteriaAvailability {
    NEVER,
    OPTIONAL
}
