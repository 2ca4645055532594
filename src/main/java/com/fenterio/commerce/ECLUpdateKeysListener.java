package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Callbacks through which the CSDK delivers information about a key update.
 *
 */
public interface ECLUpdateKeysListener {

    /**
     * Key updating is completed
     */
    void updateKeysCompleted();

    /**
     * report progress
     *
     * @param progressPct:  Percent complete
     * @param updateOperation: The type of keys being updated. See ECLCardReaderUpdateOperation for specific values.
     */
    @SupportedSince(Version = "6.3.0")
    void updateKeysPercentComplete(int progressPct, ECLCardReaderUpdateOperation updateOperation);

    /**
     * report progress.
     *
     * @param progress: ECLTransactionProgress progress
     */
    void updateKeysProgress(ECLTransactionProgress progress);

    /**
     * updateKeys failure
     *
     * @param eclError: the error
     */
    void updateKeysFailed(ECCError eclError);

}
