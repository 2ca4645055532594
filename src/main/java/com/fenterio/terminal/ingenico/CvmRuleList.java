/*
 * Wraps a list of CvmRule entries, holding the caller's list by reference.
 */
package com.fenterio.terminal.ingenico;

import java.util.List;

public class CvmRuleList {
    final List<CvmRule> rules;

    public CvmRuleList(List<CvmRule> rules) {
        this.rules = rules;
    }
}
