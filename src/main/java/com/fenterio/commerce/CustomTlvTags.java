package com.fenterio.commerce;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * EMV tags of the host response that the app may replace with its own values (see
 * ECLCommerce.replaceCustomTlvList): issuer authentication data, authorization response code and
 * the two issuer script templates.
 */
final class CustomTlvTags {
    static final Set<String> sentinelValues = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("91", "8A", "71", "72")));

    private CustomTlvTags() {
    }
}
