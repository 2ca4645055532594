/*
 * Gives an empty body to the started, progress, completed and completedWithPayloadReturned
 * callbacks, so subclasses override only the ones they need.
 */
package com.fenterio.commerce;

abstract class PayloadListenerAdapter<Payload> implements ECLGeneralOperationWithReturnPayloadListener<Payload> {
    @Override
    public void started(ECLTransactionProgress progress) {

    }

    @Override
    public void progress(ECLTransactionProgress progress) {

    }

    @Override
    public void completed(boolean complete, ECLTransactionProgress progress, ECCError error) {

    }

    @Override
    public void completedWithPayloadReturned(boolean complete, ECLTransactionProgress progress, ECCError error, Payload payload) {

    }
}
