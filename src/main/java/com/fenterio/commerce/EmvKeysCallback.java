/*
 * Runs an EMV key update in two stages. Constructing the callback already posts
 * DEVICE_KEYS_UPDATE_STARTED. A successful download then hands the key list and key set name to
 * the card reader, which reports progress to a DispatchingKeysUpdateListener. A null key list or a
 * failed request posts DEVICE_KEYS_UPDATE_ABORTED, followed by updateKeysFailed. Listener
 * notifications from this class are posted through the dispatcher's postRunnable.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseEmvKeys;

import java.util.List;

class EmvKeysCallback implements ResponseCallback {

    private final ECLDispatcher dispatcher;
    private final ECLCardReaderInterface cardReader;
    private final ECLUpdateKeysListener updateKeysListener;
    private final String keySetName;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleEmvKeys(logger, (ResponseEmvKeys) response);
    }

    public EmvKeysCallback(ECLDispatcher dispatcher,
                           ECLCardReaderInterface cardReader,
                           ECLUpdateKeysListener updateKeysListener,
                           String keySetName) {
        this.dispatcher = dispatcher;
        this.cardReader = cardReader;
        this.updateKeysListener = updateKeysListener;
        this.keySetName = keySetName;
        // Called from the constructor, so creating this callback signals the start of the update
        // before any response arrives.
        notifyKeysUpdateStarted();
    }

    private void notifyKeysUpdateStarted() {
        if (updateKeysListener != null) {
            dispatcher.postRunnable(() -> updateKeysListener.updateKeysProgress(
                    ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED));
        }
    }

    public void handleEmvKeys(CommerceLogger logger, ResponseEmvKeys response) {
        List<ECLPublicKeyData> dataList = response.getEclPublicKeyDataList();
        if (dataList != null) {
            logger.info("received emvKeys");

            // Without an update keys listener, the downloaded keys are not passed to the card
            // reader at all.
            if (updateKeysListener != null) {
                // emv key downloaded. It is time to apply it to card reader
                logger.debug("emv key downloaded and will be applied to card reader");
                cardReader.updateKeys(
                        new DispatchingKeysUpdateListener(dispatcher,
                                cardReader,
                                updateKeysListener),
                        dataList,
                        keySetName);
            }

        } else {
            logger.error("received emvKeys - list is null");
            notifyKeysUpdateAborted(
                    new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("failed to handle emvKeys, error: {}", ResponseCallback.describeError(error));
        notifyKeysUpdateAborted(error);
    }

    private void notifyKeysUpdateAborted(ECCError error) {
        if (updateKeysListener != null) {
            // Both notifications share one runnable, so ABORTED is always delivered before
            // updateKeysFailed.
            dispatcher.postRunnable(() -> {
                updateKeysListener.updateKeysProgress(
                        ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
                updateKeysListener.updateKeysFailed(error);
            });
        }
    }
}
