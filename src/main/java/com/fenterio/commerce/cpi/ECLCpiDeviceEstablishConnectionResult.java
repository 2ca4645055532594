package com.fenterio.commerce.cpi;

/**
 * Represents the device establish connection result.
 */
public class ECLCpiDeviceEstablishConnectionResult {

    /**
     * All fields are final and set once from the builder. A built result stays the same even if
     * the builder is changed and built again.
     */
    private final ECLCpiDeviceEstablishConnectionResponseStatus status;
    private final String deviceId;
    private final String cpiData;

    /**
     * Constructor.
     */
    private ECLCpiDeviceEstablishConnectionResult(Builder builder) {
        status = builder.status;
        deviceId = builder.deviceId;
        cpiData = builder.cpiData;
    }

    /**
     * Retrieves the status of the response.
     *
     * @return The status of the response.
     */
    public ECLCpiDeviceEstablishConnectionResponseStatus getStatus() {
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
     * Retrieves the cpi data of the response.
     *
     * @return The cpi data of the response.
     */
    public String getCpiData() {
        return cpiData;
    }

    /**
     * Builder class for the result.
     */
    public static class Builder {

        private ECLCpiDeviceEstablishConnectionResponseStatus status;
        private String deviceId;
        private String cpiData;

        public Builder status(ECLCpiDeviceEstablishConnectionResponseStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder cpiData(String cpiData) {
            this.cpiData = cpiData;
            return this;
        }

        /**
         * Nothing is validated. Any field that was not set is null in the result, including
         * status.
         */
        public ECLCpiDeviceEstablishConnectionResult build() {
            return new ECLCpiDeviceEstablishConnectionResult(this);
        }
    }
}
