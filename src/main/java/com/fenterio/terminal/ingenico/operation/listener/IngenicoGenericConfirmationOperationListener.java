package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a yes/no confirmation form on the reader.
 */
public interface IngenicoGenericConfirmationOperationListener {

    void onGenericConfirmationStarted();

    void onGenericConfirmationFailure(IngenicoRbaWrapperError error);

    /** The customer pressed a button of the form: btn1 the positive one, btn2 the negative one. */
    default void onGenericConfirmationKey(String keyId) {
    }
}
