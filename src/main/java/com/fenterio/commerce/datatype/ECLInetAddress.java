/*
 * Holds a host, port, encryption scheme and server-mode flag for a network endpoint, with value
 * equality over all four fields. Validity is checked by running the INET_HOST and INET_PORT
 * validation rules directly and turning any exception into false.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.Objects;

public class ECLInetAddress implements Serializable {

    public final String host;
    public final int port;
    /**
     * The only non-final field, yet it is part of equals and hashCode. Changing it after the
     * object is stored in a hash set or map leaves it under the old hash.
     */
    public ECLEncryptionScheme encryptionScheme;
    public final boolean serverMode;

    public ECLInetAddress(final String host, final int port, final ECLEncryptionScheme encryptionScheme) {
        this(host, port, encryptionScheme, false);
    }

    public ECLInetAddress(final String host, final int port, final ECLEncryptionScheme encryptionScheme, 
            final boolean serverMode) { 
        this.host = host;
        this.port = port;
        this.encryptionScheme = encryptionScheme;
        this.serverMode = serverMode;
    }

    public boolean isValid() {
        try {
            // validate is called without checkValue's type check. A null host makes cast return
            // null and isEmpty throw, which is caught here as false.
            ECLConnectionParameter.INET_HOST.validate(host);
            // The port passes if it is 80, 443, or from 1024 to 65535, so 8080 is valid and 22 is
            // not.
            ECLConnectionParameter.INET_PORT.validate(port);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean hasValidPort() {
        try {
            ECLConnectionParameter.INET_PORT.validate(port);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ECLInetAddress that = (ECLInetAddress) o;
        return port == that.port && Objects.equals(host, that.host)
                && encryptionScheme == that.encryptionScheme && serverMode == that.serverMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, encryptionScheme, serverMode);
    }

    @Override
    public String toString() {
        // The hash code, not an identity, follows the @ sign, so equal addresses print the same
        // prefix.
        return "ECLInetAddress[@"+hashCode()+"]: host("+host+"), port("+port+"), encryption scheme("
                + encryptionScheme + "), server mode(" + serverMode + ")";
    }
}
