/*
 * Collects ECCError objects from validation passes, added singly, by list, or by merging other
 * collectors, and folds them into one failure error through getError, which yields null when none
 * were collected.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

/** Collects the errors found during validation. */
public class ECLValidationErrors {
    private List<ECCError> errors;

    public ECLValidationErrors() {
        errors = new ArrayList<ECCError>();
    }

    /**
     * Merges each collector into a fresh one; null entries are skipped by mergeErrors, so
     * collectors holding 1 and 2 errors give a count of 3.
     */
    public static ECLValidationErrors createValidationErrors(List<ECLValidationErrors> listOfErrors) {
        ECLValidationErrors validationErrors = new ECLValidationErrors();

        for(ECLValidationErrors errors : listOfErrors) {
            validationErrors.mergeErrors(errors);
        }

        return validationErrors;
    }

    void mergeErrors(ECLValidationErrors errors) {
        if(errors != null) {
            addErrorsFromList(errors.errors);
        }
    }

    /**
     * Unlike addError, null elements in the list are added as they are.
     */
    public void addErrorsFromList(List<ECCError> list) {
        errors.addAll(list);
    }

    public void addError(ECCError error) {
        if(error != null) {
            errors.add(error);
        }
    }

    public void addCommerceErrorCode(ECLCommerceError.Codes code) {
        addError(new ECLCommerceError(code));
    }

    public int getCount() {
        return errors.size();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<ECCError> getErrors() {
        return errors;
    }

    /**
     * Returns a validation failure error wrapping all collected errors, or null if there are none.
     */
    public ECCError getError() {
        if(errors.size() == 0) {
            return null;
        }

        return ECLCommerceError.error(ECLCommerceError.Codes.ECLTransactionValidationFail, errors);
    }
}
