/*
 * Single beep kind that pairs a tone code with a duration code; both are kept as strings and
 * returned unchanged.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoBeepType {
    ATTENTION_REQUESTED_NON_ERROR("0", "1");

    private final String tone;
    private final String duration;

    IngenicoBeepType(final String tone, final String duration) {
        this.tone = tone;
        this.duration = duration;
    }

    public String getTone() {
        return tone;
    }

    public String getDuration() {
        return duration;
    }

}
