package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Transaction type.
 * <p>
 * Identifies the specific charge a transaction object represents.
 * <p>
 * Make sure to verify 'transactionTypesAvailable' on the
 * {@link ECLTransactionSearchCriteriaInterface} object for information about
 * what the chain supports.
 */
@CsdkApiChange(
        type = ECLApiChangeType.Update,
        version = "7.1.0"
)
@SupportedSince(Version = "2.4.0")
public enum ECLTransactionType {
    /**
     * Generic unknown value.
     * <p>
     * All numeric transaction types unknown to the CSDK will be reflected as this enum.
     */
    UNKNOWN,

    /**
     * Sale
     */
    SALE,

    /**
     * Level III Sale
     */
    SALE_LEVEL3,

    /**
     * Linked Refund
     */
    LINKED_REFUND,

    /**
     * Unlinked Refund
     */
    STANDALONE_REFUND,

    /**
     * Generic Refund
     */
    REFUND,

    /**
     * Void
     */
    VOID,

    /**
     * PreAuth
     */
    PRE_AUTH,

    /**
     * Level III PreAuth
     */
    PRE_AUTH_LEVEL3,

    /**
     * PreAuth Increment
     */
    PRE_AUTH_INCREMENT,

    /**
     * PreAuth Complete
     */
    PRE_AUTH_COMPLETE,

    /**
     * PreAuth Delete
     */
    PRE_AUTH_DELETE,

    /**
     * ForcedSale
     */
    FORCED_SALE,

    /**
     * Money Transfer
     */
    MONEY_TRANSFER_OCT,

    /**
     * OCT Funding
     */
    OCT_FUNDING,

    /**
     * Tip Adjust
     */
    TIP_ADJUST,

    /**
     * Balance Inquiry
     */
    BALANCE_INQUIRY,

    /**
     * Cash Advance
     */
    @SupportedSince(Version = "5.2.0")
    CASH_ADVANCE,

    /**
     * Manual Settlement
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.8.0"
    )
    MANUAL_SETTLEMENT,

    /**
     * Reset Lodging Data
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "7.0.0"
    )
    RESET_LODGING_DATA,

    /**
     * Get Token Data
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "7.1.0"
    )
    GET_TOKEN,

    /**
     * Signature Capture
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "7.1.0"
    )
    SIGNATURE_CAPTURE;

    /**
     * Covers generic, linked and standalone refunds. A null type returns false.
     */
    public static boolean isRefund(ECLTransactionType type) {
        return type == REFUND || type == LINKED_REFUND || type == STANDALONE_REFUND;
    }

    /**
     * Indicates whether a transaction is a sale
     *
     * @param type - Transaction type
     * @return true if type represents a sale
     */
    public static boolean isSale(ECLTransactionType type) {
        // Forced and Level III sales count as sales. No pre-auth type does.
        return type == SALE || type == FORCED_SALE || type == SALE_LEVEL3;
    }

    /**
     * Adds PRE_AUTH, PRE_AUTH_LEVEL3 and PRE_AUTH_INCREMENT to the sales. PRE_AUTH_COMPLETE and
     * PRE_AUTH_DELETE are left out here, unlike in isPreAuthBased.
     */
    public static boolean isSaleOrPreAuth(ECLTransactionType type) {
        return isSale(type) ||
                (type == PRE_AUTH || type == PRE_AUTH_LEVEL3 || type == PRE_AUTH_INCREMENT);
    }

    /**
     * Indicate whether to perform an extra charge lookup for the given transaction type.
     */
    public static boolean shouldPerformExtraChargeLookup(ECLTransactionType type) {
        // Sales, the three pre-auth types above and CASH_ADVANCE trigger the lookup. Refunds,
        // voids and the other types do not.
        return isSaleOrPreAuth(type) || type == CASH_ADVANCE;
    }

    public static boolean isMoneyTransfer(ECLTransactionType type) {
        return type == MONEY_TRANSFER_OCT;
    }

    /**
     * Indicates whether a reversal is allowed for the given transaction type.
     *
     * @param type - Type of transaction to check
     * @return false for money transfer and manual settlement, true otherwise
     */
    public static boolean isReverseAllowed(ECLTransactionType type) {
        // Everything except MONEY_TRANSFER_OCT and MANUAL_SETTLEMENT is allowed, including UNKNOWN
        // and null.
        return !isMoneyTransfer(type) && type != MANUAL_SETTLEMENT;
    }

    /**
     * True for PRE_AUTH, PRE_AUTH_LEVEL3 and all three update types (increment, complete, delete).
     */
    public static boolean isPreAuthBased(ECLTransactionType type) {
        return type == PRE_AUTH || type == PRE_AUTH_LEVEL3 || isPreAuthUpdate(type);
    }

    public static boolean isPreAuthUpdate(ECLTransactionType type) {
        return type == PRE_AUTH_INCREMENT || type == PRE_AUTH_COMPLETE || type == PRE_AUTH_DELETE;
    }
}
