package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Listener class for Opayo transactions.
 *
 */
@SupportedSince(Version = "5.2.0")
public abstract class ECLOpayoTransactionProcessingListener extends ECLTransactionProcessingListener {

    /**
     * Called when the password hash has been updated.
     *
     * @param transaction
     *            The transaction object
     * @param transactionTender
     *            The tender object.
     * @param passwordHash
     *            The newly updated Password Hash
     */
    public abstract void passwordHashUpdated(ECLTransactionInterface transaction, ECLTenderInterface transactionTender,
            ECCSensitiveDataInterface passwordHash);
}
