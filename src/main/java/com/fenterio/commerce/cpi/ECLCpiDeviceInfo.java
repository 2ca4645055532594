package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Describes the PINpad device and the app running on it.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public class ECLCpiDeviceInfo {

    // The type of device.
    private final String deviceType;

    // The device model.
    private final String deviceModel;

    // The app name.
    private final String appName;

    // Whether the device is EMV Enabled or not.
    private final Boolean emvEnabled;

    /**
     * Constructor
     * @param builder The ECLCpiDeviceInfo builder.
     */
    private ECLCpiDeviceInfo(Builder builder) {
        this.deviceType = builder.deviceType;
        this.deviceModel = builder.deviceModel;
        this.appName = builder.appName;
        // A null emvEnabled from the builder is kept as is, so isEmvEnabled can return null.
        this.emvEnabled = builder.emvEnabled;
    }

    /**
     * Getter method for the device type.
     *
     * @return The device type.
     */
     public String getDeviceType() {
         return this.deviceType;
     }

    /**
     * Getter method for the device model.
     *
     * @return The device model.
     */
    public String getDeviceModel() {
        return this.deviceModel;
    }

    /**
     * Getter method for the app name.
     *
     * @return The app name.
     */
    public String getAppName() {
        return this.appName;
    }

    /**
     * Getter for if the device is EMV enabled.
     *
     * @return If the device is EMV enabled.
     */
    public Boolean isEmvEnabled() {
        // Returns a Boolean object. Unboxing it into a boolean throws NullPointerException when
        // the builder was given null.
        return this.emvEnabled;
    }

    /**
     * Builder class for the ECLCpiDeviceInfo object.
     */
    public static class Builder {
        // The type of device.
        private String deviceType;

        // The device model.
        private String deviceModel;

        // The app name.
        private String appName;

        // Whether the device is EMV Enabled or not.
        private Boolean emvEnabled;

        /**
         * Constructor
         */
        public Builder() {
            // These defaults make a bare new Builder().build() describe a PINpad running CSDK with
            // EMV enabled. deviceModel has no default and stays null unless set.
            this.deviceType = "PINpad";
            this.appName = "CSDK";
            this.emvEnabled = Boolean.TRUE;
        }

        public Builder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Passing null here replaces the TRUE default with null.
         */
        public Builder emvEnabled(Boolean emvEnabled) {
            this.emvEnabled = emvEnabled;
            return this;
        }

        public ECLCpiDeviceInfo build() {
            return new ECLCpiDeviceInfo(this);
        }
    }
}
