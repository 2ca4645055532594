package com.fenterio.commerce.cpi;

/**
 * Represents the device paired status result.
 */
public class ECLCpiDevicePairedStatusResult {

    /**
     * All fields are final and copied once from the builder, so a built result does not change if
     * the builder is reused.
     */
    private final ECLCpiPairedStatus status;
    private final String deviceId;
    private final String deviceFriendlyName;

    /**
     * Constructor.
     */
    private ECLCpiDevicePairedStatusResult(Builder builder) {
        status = builder.status;
        deviceId = builder.deviceId;
        deviceFriendlyName = builder.deviceFriendlyName;
    }

    /**
     * Retrieves the status of the response, which could be success or failure as to check the paired status of the pinpad with the server.
     *
     * @return The status of the response.
     */
    public ECLCpiPairedStatus getStatus() {
        return status;
    }

    /**
     * Retrieves the unique identifier that was used for identifying this device in the registration process with the backend server.
     *
     * @return The device id of the response.
     */
    public String getDeviceId() {
        return deviceId;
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

        private ECLCpiPairedStatus status;
        private String deviceId;
        private String deviceFriendlyName;

        public Builder status(ECLCpiPairedStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder deviceFriendlyName(String deviceFriendlyName) {
            this.deviceFriendlyName = deviceFriendlyName;
            return this;
        }

        /**
         * No field is checked. status, deviceId and deviceFriendlyName are null unless set, so a
         * null status means none was given, not NOT_SUCCESS.
         */
        public ECLCpiDevicePairedStatusResult build() {
            return new ECLCpiDevicePairedStatusResult(this);
        }
    }
}
