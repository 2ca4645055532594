package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a language change on the reader.
 */
public interface IngenicoChangeLanguageOperationListener {

    void onChangeLanguageStarted();

    void onChangeLanguageFailure(IngenicoRbaWrapperError error);
}
