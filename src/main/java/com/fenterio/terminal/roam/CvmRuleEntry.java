/*
 * Immutable grouping of a verification method, its rule and its failure action: the same first
 * three fields as CvmEvaluation, without a result or response code.
 */
package com.fenterio.terminal.roam;

public class CvmRuleEntry {
    public final CardholderValidationMethod method;
    public final CardholderValidationRule rule;
    public final CardholderValidationFailureAction failureAction;

    public CvmRuleEntry(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
    }
}
