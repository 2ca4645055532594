package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionProgress;

/**
 * An update reports progress in two forms: staged ECLTransactionProgress, and an int value paired
 * with its operation. It ends through onCardReaderUpdateCompleted or onCardReaderUpdateFailure.
 */
public interface CardReaderPluginUpdateListener {

    /**
     * Callback when device update is running
     *
     * @param cardReaderUpdateProgress Details about the progress
     */
    void onCardReaderUpdateProgress(ECLTransactionProgress cardReaderUpdateProgress);

    /**
     * Callback for card reader update incremental progress
     *
     * @param value     Incremental progress value
     * @param operation Incremental progress operation
     */
    void onCardReaderUpdateIncrementalProgress(int value, ECLCardReaderUpdateOperation operation);

    /**
     * Callback when the update is completed.
     */
    void onCardReaderUpdateCompleted();

    /**
     * Callback for failure to start card reader update
     *
     * @param commerceError details about the error
     */
    void onCardReaderUpdateFailure(ECLCommerceError commerceError);

    /**
     * Callback when the card reader requires its certificate info to be updated
     *
     * @param readerAttributes Card Reader Attributes
     */
    void onCardReaderUpdateRequiresCertificateInfo(ECLCardReaderAttributes readerAttributes);

}
