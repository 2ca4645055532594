/*
 * Base for transport receivers that ignores progress reports, so subclasses need not handle them.
 */
package com.fenterio.commerce;

abstract class TransportReceiverBase<Request extends TransportRequest>
        implements ECCTransportReceiver<Request> {

    @Override
    public void progress(ECLTransactionProgress progress) {
        // default no-op
    }

}
