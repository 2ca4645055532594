package com.fenterio.terminal.ingenico.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A yes/no form on the reader: a prompt (a prompt id or text) and its buttons, each a prompt id or
 * text, by button id. The positive button is button 1, the negative one button 2.
 */
public class IngenicoGenericConfirmationRequest {
    private static final String POSITIVE_BUTTON_ID = "1";
    private static final String NEGATIVE_BUTTON_ID = "2";

    private String promptIdOrText;
    private final Map<String, String> buttonIdToPromptMap = new LinkedHashMap<>();

    public String getPromptIdOrText() {
        return promptIdOrText;
    }

    public void setPromptIdOrText(String promptIdOrText) {
        this.promptIdOrText = promptIdOrText;
    }

    public void setButtonPositive(String promptIdOrText) {
        buttonIdToPromptMap.put(POSITIVE_BUTTON_ID, promptIdOrText);
    }

    public void setButtonNegative(String promptIdOrText) {
        buttonIdToPromptMap.put(NEGATIVE_BUTTON_ID, promptIdOrText);
    }

    /** In button id order. */
    public Map<String, String> getButtonIdToPromptMap() {
        Map<String, String> ordered = new LinkedHashMap<>();
        buttonIdToPromptMap.keySet().stream().sorted().forEach(id -> ordered.put(id, buttonIdToPromptMap.get(id)));
        return ordered;
    }
}
