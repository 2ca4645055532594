/*
 * Hands the ZIP code entered at a ZIP code prompt to the AVS field retrieval state that created
 * this handler.
 */
package com.fenterio.terminal.ingenico.transaction;

final class AvsFieldResultHandler implements ZipCodePrompt.ResultHandler {
    private final RetrieveAvsFieldTransactionState owner;

    AvsFieldResultHandler(RetrieveAvsFieldTransactionState owner) {
        this.owner = owner;
    }

    @Override
    public void onZipCodeEntered(String zipCode) {
        owner.onAvsFieldEntered(zipCode);
    }

}
