/*
 * Carries a list of EMV applications, stored as passed with no copy; the no-argument form leaves
 * it null.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

public class ECLEmvApplicationSelectionPayload {
    public final List<ECLEmvApplication> emvApplications;

    public ECLEmvApplicationSelectionPayload() {
        this.emvApplications = null;
    }

    public ECLEmvApplicationSelectionPayload(List<ECLEmvApplication> emvApplications) {
        this.emvApplications = emvApplications;
    }
}
