/*
 * Wraps a list of CvmRuleEntry, keeping the reference as passed.
 */
package com.fenterio.terminal.roam;

import java.util.List;

public class CvmRuleList {
    public final List<CvmRuleEntry> rules;

    public CvmRuleList(List<CvmRuleEntry> rules) {
        this.rules = rules;
    }

}
