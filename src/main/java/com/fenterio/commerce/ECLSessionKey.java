package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

/**
 * Both fields are final and set once in the constructor. Neither argument is checked for null, so
 * either getter may return null.
 */
public class ECLSessionKey {

    private final ECLSessionKeyType sessionKeyType;
    private final ECCSensitiveDataInterface sessionKey;

    /**
     * Initialize the Session Key
     *
     * @param sessionKeyType type of the session key
     * @param sessionKey     the session key
     */
    public ECLSessionKey(ECLSessionKeyType sessionKeyType, ECCSensitiveDataInterface sessionKey) {
        this.sessionKeyType = sessionKeyType;
        this.sessionKey = sessionKey;
    }

    /**
     * Get sessionKeyType.
     *
     * @return sessionKeyType
     */
    public ECLSessionKeyType getSessionKeyType() {
        return sessionKeyType;
    }

    /**
     * Get sessionKey.
     *
     * @return sessionKey
     */
    public ECCSensitiveDataInterface getSessionKey() {
        return sessionKey;
    }

}
