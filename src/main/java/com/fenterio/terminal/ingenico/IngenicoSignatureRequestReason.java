package com.fenterio.terminal.ingenico;

/**
 * Why the flow asks for a signature on paper after the cardholder verification asked for one on
 * the reader.
 */
public enum IngenicoSignatureRequestReason {
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED,
    CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED,
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR
}
