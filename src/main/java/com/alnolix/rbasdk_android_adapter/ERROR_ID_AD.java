package com.alnolix.rbasdk_android_adapter;

/**
 * Results of the adapters' calls. An adapter call returns either a byte count (zero or more) or
 * one of these as a number, so every error is negative and success is 0.
 */
public enum ERROR_ID_AD {
    RESULT_SUCCESS(0),
    RESULT_ERROR(-1),
    RESULT_ERROR_NOT_AVAILABLE(-2),
    RESULT_ERROR_NOT_CONNECTED(-3),
    RESULT_ERROR_IO_COMMUNICATION(-4),
    RESULT_ERROR_PARAMETER(-5);

    private final int value;

    ERROR_ID_AD(int value) {
        this.value = value;
    }

    public static int toInteger(ERROR_ID_AD id) {
        return id.value;
    }
}
