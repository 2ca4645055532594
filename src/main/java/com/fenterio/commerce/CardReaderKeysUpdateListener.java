/*
 * Bridges a card reader key update to an ECLUpdateKeysListener. It serves both as the transport
 * receiver for the EmvUpdateKeysRequest that fetches keys and as the callback the reader uses
 * while loading them. Construction reports DEVICE_KEYS_UPDATE_STARTED. When the transport request
 * ends, onUpdateKeysResponse either reports failure or hands the fetched public keys and key date
 * to the reader's updateKeys. The reader's completion, error, progress and percent callbacks are
 * then forwarded to the listener. Each forward is skipped when the listener is null.
 */
package com.fenterio.commerce;

class CardReaderKeysUpdateListener extends TransportReceiverBase
        implements ECLCardReaderUpdateKeysListener {

    private final ECLUpdateKeysListener listener;
    private final ECLCardReaderInterface cardReader;

    public CardReaderKeysUpdateListener(ECLUpdateKeysListener listener,
                                        ECLCardReaderInterface cardReader) {
        super();

        this.listener = listener;
        this.cardReader = cardReader;

        // Reporting from the constructor means the listener hears STARTED before any request is
        // issued or any reader callback arrives.
        this.onKeysUpdateProgress(this.cardReader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED);
    }

    @Override
    public void deviceOperationCompleted(ECLCardReaderInterface device,
                                         ECLCardReaderKeysResult outcome) {
        this.onKeysUpdateCompleted(device, outcome);
    }

    /**
     * Completion reaches the listener as two calls, a COMPLETED progress event and then
     * updateKeysCompleted; the outcome object itself is not passed on.
     */
    public void onKeysUpdateCompleted(ECLCardReaderInterface reader,
                                      ECLCardReaderKeysResult outcome) {

        ECLUpdateKeysListener listener = this.listener;
        if (listener != null) {
            listener.updateKeysProgress(
                    ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
            listener.updateKeysCompleted();
        }
    }

    @Override
    public void deviceOperationError(ECLCardReaderInterface reader, ECCError error) {
        this.onKeysUpdateFailed(reader, error);
    }

    /**
     * Failure mirrors completion: an ABORTED progress event first, then updateKeysFailed with the
     * same error.
     */
    public void onKeysUpdateFailed(ECLCardReaderInterface reader, ECCError error) {
        ECLUpdateKeysListener listener = this.listener;
        if (listener != null) {
            listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
            listener.updateKeysFailed(error);
        }
    }

    @Override
    public void deviceOperationProgress(ECLCardReaderInterface reader,
                                        ECLTransactionProgress progress) {
        this.onKeysUpdateProgress(reader, progress);
    }

    public void onKeysUpdateProgress(ECLCardReaderInterface reader,
                                     ECLTransactionProgress progress) {

        ECLUpdateKeysListener listener = this.listener;
        if (listener != null) {
            listener.updateKeysProgress(progress);
        }
    }

    @Override
    public void updateKeysPercentComplete(int percentComplete,
                                          ECLCardReaderUpdateOperation operation) {
        ECLUpdateKeysListener listener = this.listener;
        if (listener != null) {
            listener.updateKeysPercentComplete(percentComplete, operation);
        }
    }

    /**
     * Each transport callback casts to EmvUpdateKeysRequest, so this receiver must only be given
     * that request type; any other type throws ClassCastException.
     */
    @Override
    public void requestCancelled(TransportRequest request) {
        this.cancelKeysRequest((EmvUpdateKeysRequest) request);
    }

    /**
     * A request error takes precedence over any response. Without an error, the response must be a
     * ConvergeEmvUpdateKeysResponse, or the cast fails.
     */
    public void onUpdateKeysResponse(EmvUpdateKeysRequest request) {
        if (request.getError() != null) {

            ECLUpdateKeysListener listener = this.listener;
            if (listener != null) {
                listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
                listener.updateKeysFailed(request.getError());
            }
        } else {

            final ConvergeEmvUpdateKeysResponse updateKeysResponse
                    = (ConvergeEmvUpdateKeysResponse) request.getResponse();


            // Passing this as the callback routes the reader's results back into
            // deviceOperationCompleted, deviceOperationError and deviceOperationProgress.
            this.cardReader.updateKeys(this,
                    updateKeysResponse.getPublicKeys(),
                    updateKeysResponse.getKeyDate());
        }
    }

    public void cancelKeysRequest(EmvUpdateKeysRequest request) {
        // Marking the request failed before handing it on is what sends onUpdateKeysResponse down
        // its error branch with the canceled code.
        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        this.onUpdateKeysResponse(request);
    }

    public void failKeysRequest(EmvUpdateKeysRequest request, ECCError error) {
        // Same path as cancellation, but with the caller's error.
        request.failed(error);
        this.onUpdateKeysResponse(request);
    }

    @Override
    public void requestDone(TransportRequest request) {
        this.onUpdateKeysResponse((EmvUpdateKeysRequest) request);
    }

    @Override
    public void requestNotIssued(final TransportRequest request, final ECCError error) {
        // A request that never went out fails with the error supplied by the transport.
        this.failKeysRequest((EmvUpdateKeysRequest) request,error);
    }

}
