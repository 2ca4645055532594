package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Type-safe collection of connection parameters used to establish reader connections.
 */
public enum ECLConnectionParameter {

    /**
     * IP/host address of the device. Value must be of type {@code String}. May contain either a host name or an IP
     * address.
     */
    INET_HOST(String.class) {
        // Accepts a bare host name or IPv4 address. Anything the URI parser reads as a port, path
        // or user info makes the round trip below differ, so the value is rejected.
        @Override
        void validate(final Object value) {
            // Throws ClassCastException for a non-String value. checkValue rules that out before
            // calling here.
            final String addrStr = cast(value);
            if (addrStr.isEmpty()) {
                fail(this, "cannot be empty");
            }
            try {
                final String parsedAddr = new URI("scheme://" + addrStr).getHost();
                if (!addrStr.equals(parsedAddr)) {
                    fail(this, "was not a proper IP address or hostname");
                }
            } catch (URISyntaxException ex) {
                fail(this, "was not a proper IP address or hostname");
            }
        }
    },

    /**
     * Port of the device. Value must be of type {@code Integer}.
     */
    INET_PORT(Integer.class) {
        @Override
        void validate(final Object value) {
            final Integer port = cast(value);
            // Ports 80 and 443 are allowed outside the range, so 443 and 8080 pass while 22 and
            // 1023 fail.
            if (port != 80 && port != 443
                    && (port < INET_PORT_MIN || port > INET_PORT_MAX)) {
                fail(this, "must be in the range [%1$d, %2$d]", INET_PORT_MIN, INET_PORT_MAX);
            }
        }
    },

    /**
     * Expired client certificate file. Value must be of type {@code String}.
     */
    EXPIRED_SSL_CLIENT_CERTIFICATE_FILE(String.class),
    /**
     * Expired client certificate key file. Value must be of type {@code String}.
     */
    EXPIRED_SSL_CLIENT_CERTIFICATE_KEY_FILE(String.class),

    /**
     * Valid client certificate file. Value must be of type {@code String}.
     */
    @SupportedSince(Version = "5.1.1")
    VALID_SSL_CLIENT_CERTIFICATE_FILE(String.class),
    /**
     * Valid client certificate key file. Value must be of type {@code String}.
     */
    @SupportedSince(Version = "5.1.1")
    VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE(String.class),

    /**
     * Backup TLS client certificate key file. Value must be of type {@code String}.
     */
    @SupportedSince(Version = "6.8.0")
    BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE(String.class),

    /**
     * Keystore password of the client certificate. Value must be of type {@code String}.
     */
    @SupportedSince(Version = "5.5.0")
    VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD(String.class),

    /**
     * A string representation of the secure protocol to be used.
     */
    SSL_SECURE_PROTOCOL(String.class);

    /**
     * Constant defining the maximum allowed value for the {@link ECLConnectionParameter#INET_PORT}. Equal to 65535.
     */
    public final static int INET_PORT_MAX = 65535;

    /**
     * Constant defining the minimum allowed value for the {@link ECLConnectionParameter#INET_PORT}. Equal to 1024.
     */
    public final static int INET_PORT_MIN = 1024;

    /**
     * Throws an {@link IllegalArgumentException} when called with specified parameters.
     * @param param {@link ECLConnectionParameter}
     * @param reason Format string explaining the cause for invalid value
     * @param optArgs optional arguments
     *
     * @throws IllegalArgumentException {@link IllegalArgumentException}
     */
    private static void fail(final ECLConnectionParameter param, final String reason, final Object... optArgs)
            throws IllegalArgumentException {
        // The reason is formatted only when arguments are given, so a reason without arguments is
        // used as is, even if it holds a percent sign. The result reads like "Value for INET_PORT
        // must be in the range [1024, 65535]".
        String msg;
        if (optArgs.length != 0) {
            msg = String.format(reason, optArgs);
        } else {
            msg = reason;
        }

        throw new IllegalArgumentException(String.format("Value for %1$s %2$s", param, msg));
    }

    /**
     * Private constructor, sets the type associated with an instance of this enum.
     * @param type {@link Class} type
     */
    private ECLConnectionParameter(final Class<?> type) {
        // The type is the only state of a constant. Constants without a validate override accept
        // any value of this type, including an empty string.
        this.type = type;
    }

    /**
     * Checks the value against the type and content validity defined for the ECLConnectionParameter instance
     *
     * @param value Value to check
     * @throws IllegalArgumentException if the value does not hold a valid content
     */
    void checkValue(final Object value) {
        // The type check runs first so validate overrides can cast without checking. Null is never
        // an instance, so it is rejected here too.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(
                    String.format("For ECLConnectionParameter.%s, the value must be an instance of %s",
                            name(), type));
        }
        validate(value);
    }

    /**
     * Casts given value to the type associated with the ECLConnectionParameter.
     * @param value Value to be cast
     * @param <T> Generic reference to the class type
     *
     * @return Value cast to class type associated with the ECLConnectionParameter
     */
    @SuppressWarnings("unchecked")
    <T> T cast(final Object value) {
        // T is inferred from the caller's assignment. A target type other than the constant's type
        // only fails where the result is assigned.
        return (T) type.cast(value);
    }

    /**
     * Placeholder for value validation.<br/>
     * Override the method to add additional value checks, by calling either
     * {@link ECLConnectionParameter#fail(ECLConnectionParameter, String, Object...)} or
     * {@link IllegalArgumentException#IllegalArgumentException(String)} in case validation fails.
     * <p>
     * For example:
     * <pre><code>
     *     void validate(final Object value) {
     *         // make sure the value is not empty, assuming that the value type is String
     *          if (cast(value).isEmpty()) {
     *              ECLConnectionParameter.fail(this, "cannot be empty");
     *         }
     *     }
     * </code></pre>
     * @param obj The value to validate
     */
    void validate(final Object obj) {}

    /**
     * Class type associated with the ECLConnectionParameter
     */
    public final Class<?> type;
}
