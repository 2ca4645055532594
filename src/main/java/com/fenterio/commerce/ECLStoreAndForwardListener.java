package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Callbacks go to the owner of a store-and-forward; the owner also supplies where the offline
 * database lives and the key that encrypts it.
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardListener
{
    /**
     * Both the authorization result and the disposition are passed, because the disposition gives
     * the reason for the result.
     */
    void offlineTransactionProcessed(
            ECLTransactionInterface transaction,
            ECLTenderInterface tender,
            ECLTransactionOutcome outcome,
            ECLTransactionAuthorizationResult result,
            ECLStoreAndForwardDisposition reason);

    void onError(ECCError error);

    /**
     * Get the path to the database to use to store information about offline transactions.
     *
     * @return a filename including path
     */
    String getDatabasePath();

    /**
     * Get the encryption key to use for the database.
     *
     * @return the database encryption key
     */
    byte[] getDatabaseEncryptionKey();
}
