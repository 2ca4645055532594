// Stand-in for Square's Point of Sale SDK ChargeRequest (not served by the registries here): a
// charge's amount, currency and the tenders the Square app may take.
package com.squareup.sdk.pos;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public final class ChargeRequest {
    public enum TenderType {
        CARD, CARD_ON_FILE, CASH, OTHER
    }

    public final int totalAmount;
    public final CurrencyCode currencyCode;
    public final Set<TenderType> tenderTypes;

    private ChargeRequest(Builder builder) {
        this.totalAmount = builder.totalAmount;
        this.currencyCode = builder.currencyCode;
        this.tenderTypes = builder.tenderTypes;
    }

    public static final class Builder {
        private final int totalAmount;
        private final CurrencyCode currencyCode;
        private Set<TenderType> tenderTypes = EnumSet.allOf(TenderType.class);

        public Builder(int totalAmount, CurrencyCode currencyCode) {
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        /** An empty collection leaves every tender allowed. */
        public Builder restrictTendersTo(Collection<TenderType> tenderTypes) {
            this.tenderTypes = tenderTypes.isEmpty() ? EnumSet.allOf(TenderType.class) : EnumSet.copyOf(tenderTypes);
            return this;
        }

        public ChargeRequest build() {
            return new ChargeRequest(this);
        }
    }
}
