package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object describing developer desired connection criteria for this logical device. This should only
 * include the connection types that the developer has explicitly enabled and will support.
 */
public class ECLConnectionCriteria implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(ECLConnectionCriteria.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ECLConnectionCriteria.class.getName());

    /**
     * Enabled device service provider types.
     * By default, all provider types are allowed.
     */
    private EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes;

    /**
     * Enabled connection types.
     * By default, all connection types are allowed.
     */
    private EnumSet<ECLConnectionType> enabledConnectionTypes;

    /**
     * Enabled device types.
     * By default, all device types are enabled.
     */
    private EnumSet<ECLDeviceType> enabledDeviceTypes;

    /**
     * Set of server/client configuration elements for TCP IP connections;
     * set this member only if the developer will be creating or connecting to a device using IP or encrypted IP connections.
     * It is recommended that this field be set to null if not applicable.
     */
    private ECLInetAddress inetAddress;

    /** Additional connection parameters related to secure connectivity */
    private Map<ECLConnectionParameter, String> connectionParameters;

    /**
     * Date/time that the Java keystore was last updated; can be used to determine whether to re-synch Device keystore.
     */
    private String clientKeystoreDate;

    /**
     * true will force any device created with related initialization object to be run as a service automatically with default parameters,
     * see the ECLService API for more information.
     */
    private boolean runAsService;

    /**
     * Private, so instances come only from Builder.build, which fills in the defaults.
     */
    private ECLConnectionCriteria() {
    }

    /**
     * Setters keep the references they are given. build takes copies of the sets and the map, so
     * later changes to them do not reach a built instance. The inetAddress is not copied.
     */
    public static class Builder {
        private EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes;
        private EnumSet<ECLConnectionType> enabledConnectionTypes;
        private EnumSet<ECLDeviceType> enabledDeviceTypes;
        private ECLInetAddress inetAddress;
        private Map<ECLConnectionParameter, String> connectionParameters;
        private String clientKeystoreDate;
        private boolean runAsService;

        public Builder() {
        }

        public Builder setEnabledDeviceProviderTypes(EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes) {
            this.enabledDeviceProviderTypes = enabledDeviceProviderTypes;
            return this;
        }

        public Builder setEnabledConnectionTypes(EnumSet<ECLConnectionType> enabledConnectionTypes) {
            this.enabledConnectionTypes = enabledConnectionTypes;
            return this;
        }

        public Builder setEnabledDeviceTypes(EnumSet<ECLDeviceType> enabledDeviceTypes) {
            this.enabledDeviceTypes = enabledDeviceTypes;
            return this;
        }

        public Builder setInetAddress(ECLInetAddress inetAddress) {
            this.inetAddress = inetAddress;
            return this;
        }

        public Builder setConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {
            this.connectionParameters = connectionParameters;
            return this;
        }

        public Builder setClientKeystoreDate(String clientKeystoreDate) {
            this.clientKeystoreDate = clientKeystoreDate;
            return this;
        }

        public Builder runAsService(boolean runAsService) {
            this.runAsService = runAsService;
            return this;
        }

        public ECLConnectionCriteria build() {
            EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes;
            // A null set means every value of the enum is allowed. An explicitly empty set stays
            // empty, and validate reports it.
            if (this.enabledDeviceProviderTypes == null) {
                enabledDeviceProviderTypes = EnumSet.allOf(ECLDeviceProviderType.class);
            } else {
                enabledDeviceProviderTypes = EnumSet.copyOf(this.enabledDeviceProviderTypes);
            }

            EnumSet<ECLConnectionType> enabledConnectionTypes;
            if (this.enabledConnectionTypes == null) {
                enabledConnectionTypes = EnumSet.allOf(ECLConnectionType.class);
            } else {
                enabledConnectionTypes = EnumSet.copyOf(this.enabledConnectionTypes);
            }

            EnumSet<ECLDeviceType> enabledDeviceTypes;
            if (this.enabledDeviceTypes == null) {
                enabledDeviceTypes = EnumSet.allOf(ECLDeviceType.class);
            } else {
                enabledDeviceTypes = EnumSet.copyOf(this.enabledDeviceTypes);
            }

            // A null map stays null, which getConnectionParameters reports as no parameters.
            Map<ECLConnectionParameter, String> connectionParameters;
            if (this.connectionParameters == null) {
                connectionParameters = null;
            } else {
                connectionParameters = new HashMap<>(this.connectionParameters);
            }


            ECLConnectionCriteria instance = new ECLConnectionCriteria();
            instance.enabledDeviceProviderTypes = enabledDeviceProviderTypes;
            instance.enabledConnectionTypes = enabledConnectionTypes;
            instance.enabledDeviceTypes = enabledDeviceTypes;
            // The same ECLInetAddress object is shared with the builder and with any other
            // instance built from it. updateIpConnectionToSecured changes it for all of them.
            instance.inetAddress = this.inetAddress;
            instance.connectionParameters = connectionParameters;
            instance.clientKeystoreDate = this.clientKeystoreDate;
            instance.runAsService = this.runAsService;
            return instance;
        }
    }

    /**
     * Access enabled device service provider types by which this device may be connected.
     *
     * @return The enabled enabled device service provider types or EnumSet.allOf if all are allowed. Defaults
     * to EnumSet.allOf if not explicitly set.
     */
    public EnumSet<ECLDeviceProviderType> getEnabledDeviceProviderTypes() {
        // Returns a copy so callers cannot alter the allowed set.
        return EnumSet.copyOf(enabledDeviceProviderTypes);
    }

    /**
     * Access enabled connection types by which this device may be connected.
     *
     * @return The enabled connection types or EnumSet.allOf if all are allowed. Defaults
     * to EnumSet.allOf if not explicitly set.
     */
    public EnumSet<ECLConnectionType> getEnabledConnectionTypes() {
        return EnumSet.copyOf(enabledConnectionTypes);
    }

    /**
     * Access enabled device types that may be connected.
     *
     * @return The enabled device types or EnumSet.allOf if all are allowed. Defaults
     * to EnumSet.allOf if not explicitly set.
     */
    public EnumSet<ECLDeviceType> getEnabledDeviceTypes() {
        return EnumSet.copyOf(enabledDeviceTypes);
    }

    /**
     * Access IP socket settings for this device.
     *
     * @return The ECLInetAddress object describing the IP socket or null if not supported or used
     */
    public ECLInetAddress getInetAddress() {
        return inetAddress;
    }

    /**
     * Access additional connection parameters related to secure connectivity.
     * @return The reference to unmodifiable view to connection parameters. Null if no parameters exist.
     */
    public Map<ECLConnectionParameter, String> getConnectionParameters() {
        // The unmodifiable view blocks writes but still reflects later changes to the held map.
        Map<ECLConnectionParameter, String> localConnectionParameters = this.connectionParameters;
        if (localConnectionParameters == null) {
            return null;
        }
        return Collections.unmodifiableMap(localConnectionParameters);
    }

    /**
     * Access datetime that device's keystore was last synchronized.
     *
     * @return Datetime that device's keystore was last synchronized
     */
    public String getClientKeystoreDate() {
        return clientKeystoreDate;
    }

    /**
     * Updates IP Connection to relate to secure connectivity by updating the ECLInetAddress method
     * in encryptionScheme field to TLS_12 and adds in ECLConnectionParameter map to be used on socket connection.
     *
     * @param connectionParameters The Map of connection parameters provided for socket connection
     */
    public void updateIpConnectionToSecured(Map<ECLConnectionParameter, String> connectionParameters) {
        // Stores the map as passed, without a copy.
        this.connectionParameters = connectionParameters;
        if (this.inetAddress != null) {
            // Changes the shared address object in place. With no address, only the parameters
            // change.
            this.inetAddress.encryptionScheme = ECLEncryptionScheme.TLS_12;
        }
    }

    /**
     * Access Run As Service flag
     *
     * @return Value of Run As Service Flag
     */
    public boolean getRunAsService() {
        return runAsService;
    }

    /**
     * Compares this object to the specified object.
     *
     * @param o The specified object that this object will compare to.
     * @return {@code true} if this object is the same as the object argument;
     * {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ECLConnectionCriteria that = (ECLConnectionCriteria) o;
        // runAsService is not compared, so criteria differing only in that flag are equal.
        return Objects.equals(enabledDeviceProviderTypes, that.enabledDeviceProviderTypes)
                && Objects.equals(enabledConnectionTypes, that.enabledConnectionTypes)
                && Objects.equals(enabledDeviceTypes, that.enabledDeviceTypes)
                && Objects.equals(inetAddress, that.inetAddress)
                && Objects.equals(connectionParameters, that.connectionParameters)
                && Objects.equals(clientKeystoreDate, that.clientKeystoreDate);
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     *
     * @return The hash code of the compared fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(enabledDeviceProviderTypes, enabledConnectionTypes, enabledDeviceTypes,
                inetAddress, connectionParameters, clientKeystoreDate);
    }


    /**
     * Serializes the ECLConnectionCriteria object.
     * @return A byte array containing the serialized ECLConnectionCriteria.
     */
    public byte[] serialize() {
        byte[] data = null;
        // Uses Java serialization, so every non-static field type must be serializable. On
        // IOException the error is logged and null is returned.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(this);
            oos.flush();
            data = baos.toByteArray();
        } catch (IOException ex) {
            commerceLogger.error("ECLConnectionCriteria.serialize experienced exception", ex);
        }
        return data;
    }

    /**
     * Validates that the connection criteria settings are a valid combination.
     * @return ECLConnectionCriteriaValidationError enum containing the type of any errors found. Null means there was no error.
     */
    public ECLConnectionCriteriaValidationError validate() {
        // Empty sets are reported first, in this order: provider types, connection types, device
        // types.
        if (this.enabledDeviceProviderTypes.isEmpty())
            return ECLConnectionCriteriaValidationError.EmptyDeviceProviderTypes;
        if (this.enabledConnectionTypes.isEmpty())
            return ECLConnectionCriteriaValidationError.EmptyConnectionTypes;
        if (this.enabledDeviceTypes.isEmpty())
            return ECLConnectionCriteriaValidationError.EmptyDeviceTypes;

        // Both flags start true and are cleared only by the search below. Their final values pick
        // the error returned.
        boolean isUnsupportedDeviceTypes = true;
        boolean isUnsupportedConnectionTypes = true;

        // With a valid server-mode address, IP must be the only enabled connection type.
        if (this.enabledConnectionTypes.contains(ECLConnectionType.IP)
                && inetAddress != null && inetAddress.isValid()) {
            if (inetAddress.serverMode) {
                if (enabledConnectionTypes.size() > 1) {
                    return ECLConnectionCriteriaValidationError.InvalidConnectionTypesForServerMode;
                }
            }
        }

        // Looks for any enabled provider supporting both an enabled device type and an enabled
        // connection type. The first usable pairing returns null. For IP, usable also needs a
        // non-null, valid inetAddress.
        for (ECLDeviceProviderType providerType : this.enabledDeviceProviderTypes) {
            for (ECLDeviceType deviceType  : providerType.getSupportedDeviceTypes()) {
                if (this.enabledDeviceTypes.contains(deviceType)) {
                    isUnsupportedDeviceTypes = false;

                    for (ECLConnectionType connectionType : providerType.getSupportedConnectionTypes()) {
                        if (this.enabledConnectionTypes.contains(connectionType)) {
                            if (connectionType == ECLConnectionType.IP) {
                                if (inetAddress != null && inetAddress.isValid()) {
                                    // Our first use case where it is valid, bail out
                                    return null;
                                }
                                // IP is supported and enabled, but the address is missing or invalid
                                isUnsupportedConnectionTypes = false;
                            } else {
                                // Another connection type available, that we don't error check for (better handled by device creation),
                                //   but we know that we can bail here
                                return null;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no pairing was usable. If no enabled device type is supported, that
        // error comes first. Next, if no enabled connection type matched, that error follows.
        // Otherwise only IP matched, and its address was missing or invalid.
        if(isUnsupportedDeviceTypes)
            return ECLConnectionCriteriaValidationError.InvalidDeviceTypesForProviderTypes;
        if(isUnsupportedConnectionTypes)
            return ECLConnectionCriteriaValidationError.InvalidConnectionTypesForProviderTypes;
        else
            return ECLConnectionCriteriaValidationError.InvalidInetAddress;
    }

}
