package com.fenterio.commerce.cpi;

/**
 * Represents the device deregister result.
 */
public class ECLCpiDeviceDeregisterResult {

    /**
     * Both fields are final and copied once from the builder, so a built result does not change if
     * the builder is reused afterwards.
     */
    private final ECLCpiRegistrationStatus status;
    private final String deviceId;

    /**
     * Constructor.
     */
    private ECLCpiDeviceDeregisterResult(Builder builder) {
        status = builder.status;
        deviceId = builder.deviceId;
    }

    /**
     * Retrieves the status of the response. This will represent the status of the deregister operation with the backend server.
     *
     * @return The status of the response.
     */
    public ECLCpiRegistrationStatus getStatus() {
        return status;
    }

    /**
     * Retrieves the device identifier for this response.
     *
     * @return The device id of the response.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Builder class for the result.
     */
    public static class Builder {

        private ECLCpiRegistrationStatus status;
        private String deviceId;

        public Builder status(ECLCpiRegistrationStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * No field is checked; status and deviceId are null unless they were set.
         */
        public ECLCpiDeviceDeregisterResult build() {
            return new ECLCpiDeviceDeregisterResult(this);
        }
    }
}
