package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;

import java.util.List;

/**
 * The languages the cardholder may choose from on the reader.
 */
public class IngenicoChangeLanguageRequest {
    private final List<ECLLanguageCode> languages;

    public IngenicoChangeLanguageRequest(List<ECLLanguageCode> languages) {
        this.languages = languages;
    }

    /** With no language list every language is allowed. */
    public boolean isLanguageSupported(ECLLanguageCode languageCode) {
        return languages == null || languages.contains(languageCode);
    }
}
