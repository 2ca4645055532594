package com.fenterio.commerce;

/**
 * Translates an error into a localized description. Set on {@link ECCError#setTranslator}.
 */
public interface ECCErrorTranslator {
    /**
     * @return the localized description of the error, or null when there is none
     */
    String translateError(ECCError error);
}
