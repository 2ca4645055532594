/*
 * Collects the account types a selection may offer in an EnumSet that starts empty. Each
 * addAllowedAccountType call adds its whole set, so a repeated type is stored only once.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAccountType;

import java.util.EnumSet;

public class IngenicoAccountTypeSelectionRequest {
    private final EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);
    
    public void addAllowedAccountType(EnumSet<IngenicoAccountType> set) {
        allowedAccountTypes.addAll(set);
    }
}
