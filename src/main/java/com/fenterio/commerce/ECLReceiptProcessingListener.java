package com.fenterio.commerce;

/**
 * A ECLReceiptProcessingListener delivers notifications of important events
 * relating to receipt processing.
 * 
 * @see com.fenterio.commerce.ECLReceiptProcessorInterface
 */

public interface ECLReceiptProcessingListener {

    /**
     * Called when receipt output succeeds.
     * 
     * @param receipt
     *            Receipt associated with the processed receipt
     * 
     * @param outputDestination
     *            The output type
     */

    void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputDestination);

    /**
     * Called when receipt output fails.
     * 
     * @param receipt
     *            Receipt associated with the processed receipt
     * 
     * @param outputDestination
     *            The output type
     * @param error
     *            Error encountered during receipt processing task
     */

    void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputDestination, ECCError error);
}
