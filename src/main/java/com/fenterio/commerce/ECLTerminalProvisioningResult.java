package com.fenterio.commerce;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Terminal provisioning result which gives access to various key-value items and a list of accounts
 */
public class ECLTerminalProvisioningResult {

    private final Map<ECLCommerceAttributeName, byte[]> attributes;
    private final List<ECLSubAccountInfo> accounts;

    /**
     * Keeps the caller's map and list without copying them, so later changes by the caller show
     * through the getters. A null argument makes the getters throw NullPointerException.
     */
    public ECLTerminalProvisioningResult(Map<ECLCommerceAttributeName, byte[]> attributes, List<ECLSubAccountInfo> accounts) {
        this.attributes = attributes;
        this.accounts = accounts;
    }

    /**
     * Gets an unmodifiable map of terminal attributes
     */
    public Map<ECLCommerceAttributeName, byte[]> getAttributes() {
        // Only the map is read-only. The byte arrays inside it can still be modified.
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * Gets a list of sub-accounts
     *
     * @return an unmodifiable list of ECLSubAccountInfo objects
     *
     * @see ECLSubAccountInfo
     */
    public List<ECLSubAccountInfo> getAccounts() {
        return Collections.unmodifiableList(accounts);
    }
}
