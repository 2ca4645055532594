package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Represents the device registration result.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public class ECLCpiDeviceRegistrationResult {

    /**
     * All fields are final and copied once from the builder, so a built result does not change
     * when the builder is reused.
     */
    private final ECLCpiRegistrationStatus status;
    private final String deviceId;
    private final String devicePairingCode;
    private final String deviceFriendlyName;

    /**
     * Constructor.
     */
    private ECLCpiDeviceRegistrationResult(Builder builder) {
        status = builder.status;
        deviceId = builder.deviceId;
        devicePairingCode = builder.devicePairingCode;
        deviceFriendlyName = builder.deviceFriendlyName;
    }

    /**
     * Retrieves the status of the response.
     *
     * @return The status of the response.
     */
    public ECLCpiRegistrationStatus getStatus() {
        return status;
    }

    /**
     * Retrieves the unique identifier that was used for registering this device with the backend server.
     *
     * @return The device id of the response.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Retrieves the pairing code for this response.
     *
     * @return The device pairing code of the response.
     */
    public String getDevicePairingCode() {
        return devicePairingCode;
    }

    /**
     * Retrieves the device friendly name for this response.
     *
     * @return The device friendly name of the response.
     */
    public String getDeviceFriendlyName() {
        return deviceFriendlyName;
    }

    /**
     * Builder class for the result.
     */
    public static class Builder {

        private ECLCpiRegistrationStatus status;
        private String deviceId;
        private String devicePairingCode;
        private String deviceFriendlyName;

        public Builder status(ECLCpiRegistrationStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder devicePairingCode(String devicePairingCode) {
            this.devicePairingCode = devicePairingCode;
            return this;
        }

        public Builder deviceFriendlyName(String deviceFriendlyName) {
            this.deviceFriendlyName = deviceFriendlyName;
            return this;
        }

        /**
         * Nothing is validated; unset fields are null. SUCCESS_ALREADY_REGISTERED is a separate
         * status, so a check for SUCCESS alone does not match it.
         */
        public ECLCpiDeviceRegistrationResult build() {
            return new ECLCpiDeviceRegistrationResult(this);
        }
    }
}
