/*
 * Result handler for a ZIP code prompt, tied to the service fee and ZIP handler that creates it.
 */
package com.fenterio.terminal.ingenico.transaction;

final class ServiceFeeZipResultHandler implements ZipCodePrompt.ResultHandler {
    private final ServiceFeeAndZipPromptHandler owner;

    ServiceFeeZipResultHandler(ServiceFeeAndZipPromptHandler owner) {
        this.owner = owner;
    }

}
