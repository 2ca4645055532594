package com.fenterio.terminal.ingenico.tms;

/**
 * Callbacks of activating a file downloaded to the reader.
 */
public interface IngenicoActivateFileListener {

    void onSuccessfullyActivatedFile();

    void onFailedToActivateFile();
}
