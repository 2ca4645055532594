/*
 * Holds two field policies for key-entered sales, one for when the card is present and one for
 * when it is absent, read from JSON with unknown properties ignored. Each getter returns null when
 * its entry was missing.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
class FieldPolicies {

    /**
     * These fields have no JSON annotations, so under Jackson's defaults their property names
     * follow the getter names.
     */
    private UnifiedGatewayEnumFieldPolicy
            whenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsFalsePolicy;
    private UnifiedGatewayEnumFieldPolicy
            whenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsTruePolicy;


    /**
     * Policy for a key-entered sale with the card present.
     */
    public UnifiedGatewayEnumFieldPolicy getWhenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsTruePolicy() {
        return whenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsTruePolicy;
    }

    /**
     * Policy for a key-entered sale without the card present.
     */
    public UnifiedGatewayEnumFieldPolicy getWhenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsFalsePolicy() {
        return whenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsFalsePolicy;
    }
}
