package com.fenterio.commerce;

/**
 * Void transaction for the implicit, single-step, core transaction process.
 * <p>
 * VOID and REVERSAL are separate transaction types. A VOID allows a merchant to cancel
 * a transaction entry that has not been processed by the network (eg. settle). A REVERSAL supports
 * canceling a transaction entry that claims to have been processed by the network.
 *
 */
public interface ECLVoidTransactionInterface extends ECLTransactionInterface {
    /**
     * Set void transaction to or from 'reversal'.
     *
     * @param reversal whether this void is a reversal
     */
    void setReversal(boolean reversal);

    /**
     * Indicates whether this void transaction is a reversal.
     */
    boolean isReversal();
}
