package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Transaction state for a transaction or transaction search result.
 */
@SupportedSince(Version = "2.4.0")
public enum ECLTransactionState {
    /**
     * Transaction was sent to the server in an "uncommitted" state.
     */
    UNCOMMITTED,

    /**
     * Transaction has been processed and closed.
     */
    COMMITTED,

    /**
     * Transaction has been processed and closed, but only partial approval.
     */
    PARTIALLY_COMMITTED,

    /**
     * Transaction has voided.
     */
    VOID,

    /**
     * Transaction has on hold.
     */
    HOLD,

    /**
     * Transaction is under review.
     */
    UNDER_REVIEW,

    /**
     * Transaction has failed due to post auth rule.
     */
    FAILED_DUE_TO_POST_AUTH_RULE,

    /**
     * Transaction has failed due to pre auth rule.
     */
    FAILED_DUE_TO_PRE_AUTH_RULE,

    /**
     * Transaction has failed due to fraud prevention.
     */
    FAILED_DUE_TO_FRAUD_PREVENTION,

    /**
     * Transaction state is unknown (not provided by the backend.)
     */
    UNKNOWN;

    /**
     * Only COMMITTED counts as committed, so PARTIALLY_COMMITTED returns false. A null state also
     * returns false, because the check is a plain == comparison.
     */
    static public boolean isCommitted(ECLTransactionState state) {
        return state == COMMITTED;
    }
}
