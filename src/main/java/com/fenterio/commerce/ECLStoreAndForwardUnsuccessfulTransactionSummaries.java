/*
 * Immutable holder for three groups of store-and-forward transaction summaries, one for each
 * unsuccessful outcome: failed online, approved offline but declined online, and declined offline
 * but approved online. Jackson builds it through the nested Builder. The @JsonDeserialize
 * annotation points Jackson at Builder, each JSON property is routed to the matching setter, and
 * Jackson then calls build(), which hands the builder to the private constructor. Field values are
 * copied once at that point, so an instance cannot change after it is built.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = ECLStoreAndForwardUnsuccessfulTransactionSummaries.Builder.class)
@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardUnsuccessfulTransactionSummaries {
    private final ECLStoreAndForwardTransactionSummaries onlineFailureTransactions;
    private final ECLStoreAndForwardTransactionSummaries offlineApproveButOnlineDeclineTransactions;
    private final ECLStoreAndForwardTransactionSummaries offlineDeclineButOnlineApproveTransactions;

    /**
     * Private, so instances come only from Builder.build(). It copies whatever references the
     * builder holds at that moment, so any group that was never set stays null.
     */
    private ECLStoreAndForwardUnsuccessfulTransactionSummaries(Builder builder) {
        this.onlineFailureTransactions = builder.onlineFailureTransactions;
        this.offlineApproveButOnlineDeclineTransactions = builder.offlineApproveButOnlineDeclineTransactions;
        this.offlineDeclineButOnlineApproveTransactions = builder.offlineDeclineButOnlineApproveTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getOnlineFailureTransactions() {
        return onlineFailureTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getOfflineApproveButOnlineDeclineTransactions() {
        return offlineApproveButOnlineDeclineTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getOfflineDeclineButOnlineApproveTransactions() {
        return offlineDeclineButOnlineApproveTransactions;
    }

    /**
     * withPrefix "set" makes Jackson match a JSON key such as "onlineFailureTransactions" to
     * setOnlineFailureTransactions. Jackson finishes by calling the default build method, build().
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
        private ECLStoreAndForwardTransactionSummaries onlineFailureTransactions;
        private ECLStoreAndForwardTransactionSummaries offlineApproveButOnlineDeclineTransactions;
        private ECLStoreAndForwardTransactionSummaries offlineDeclineButOnlineApproveTransactions;

        public Builder setOnlineFailureTransactions(ECLStoreAndForwardTransactionSummaries onlineFailureTransactions) {
            this.onlineFailureTransactions = onlineFailureTransactions;
            return this;
        }

        public Builder setOfflineApproveButOnlineDeclineTransactions(ECLStoreAndForwardTransactionSummaries offlineApproveButOnlineDeclineTransactions) {
            this.offlineApproveButOnlineDeclineTransactions = offlineApproveButOnlineDeclineTransactions;
            return this;
        }

        public Builder setOfflineDeclineButOnlineApproveTransactions(ECLStoreAndForwardTransactionSummaries offlineDeclineButOnlineApproveTransactions) {
            this.offlineDeclineButOnlineApproveTransactions = offlineDeclineButOnlineApproveTransactions;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current state, so one builder can
         * produce several objects. Setter calls made afterwards do not alter objects already
         * built.
         */
        public ECLStoreAndForwardUnsuccessfulTransactionSummaries build() {
            return new ECLStoreAndForwardUnsuccessfulTransactionSummaries(this);
        }
    }
}
