/*
 * Immutable triple of cardholder verification method, rule and failure action, set once in the
 * constructor; the shown code has no accessors for them.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationRule;

public class CvmRule {

    private final CardholderValidationMethod method;
    private final CardholderValidationRule rule;
    private final CardholderValidationFailureAction failureAction;

    public CvmRule(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
    }
}
