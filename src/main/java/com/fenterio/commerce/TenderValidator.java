package com.fenterio.commerce;

/**
 * Tender-specific validation that overrides the lower-level requirements of a tender.
 */
interface TenderValidator {
    ECLValidationErrors validate(Tender tender);
}
