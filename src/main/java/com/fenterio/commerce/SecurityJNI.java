package com.fenterio.commerce;

/**
 * Binding of the native security library (loaded by SecurityHelper.init): encryption of
 * transient data with a seed built from a salt and the device id.
 */
class SecurityJNI {
    native byte[] encryptForTransient(byte[] plain, byte[] seed);

    native byte[] decryptForTransient(byte[] cipher, byte[] seed);
}
