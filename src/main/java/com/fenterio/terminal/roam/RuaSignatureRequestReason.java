package com.fenterio.terminal.roam;

/**
 * Why the transaction asks for a signature.
 */
public enum RuaSignatureRequestReason {
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR,
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED
}
