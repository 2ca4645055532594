package com.fenterio.commerce;

/**
 * Default implementation (no-op) of ECC transaction listener interface
 * ECLGeneralOperationWithReturnPayloadListener. This implementation allows user to
 * choose what callbacks he really needs.
 */
public class ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation<PayloadReturned> implements ECLGeneralOperationWithReturnPayloadListener<PayloadReturned> {
    /**
     * All four callbacks are empty. The result reaches a subclass only through whichever
     * completion method it overrides: completed or completedWithPayloadReturned.
     */
    @Override
    public void progress(ECLTransactionProgress progress) {
        // not used by ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation
    }

    @Override
    public void completed(boolean successful, ECLTransactionProgress progress, ECCError error) {
        // not used by ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation
    }

    @Override
    public void started(ECLTransactionProgress progress) {
        // not used by ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation
    }

    /**
     * The payload, which may be null, is dropped unless a subclass overrides this method.
     */
    @Override
    public void completedWithPayloadReturned(boolean successful,
                                             ECLTransactionProgress progress,
                                             ECCError error,
                                             PayloadReturned returnPayloadObject) {
        // not used by ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation
    }
}
