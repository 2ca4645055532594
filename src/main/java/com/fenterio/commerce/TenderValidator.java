package com.fenterio.commerce;

/**
 * Validates a tender in place of its own checks.
 */
interface TenderValidator {
    ECLValidationErrors validate(Tender tender);
}
