/*
 * Holds the settings sent to configure a card reader's connection and network setup. Instances are
 * made only by the nested Builder, which collects values through chained setters and copies them
 * into a new object in build, filling in IP and DHCP for a missing connection type and boot
 * protocol. The result exposes getters only.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLInetBootProtocol;
import com.fenterio.commerce.datatype.ECLInetStaticSettings;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/** Parameters sent to configure the card reader. */
@SupportedSince(Version = "5.2.0")
public final class ECLCardReaderConfiguration {

    private ECLConnectionType connectionType;              // Default value is IP

    private ECLInetBootProtocol inetBootProtocol;          // Default value is DHCP
    private ECLInetAddress inetAddress;
    private ECLInetStaticSettings inetStaticSettings;

    /**
     * Private so that build is the only way to get an instance, and its defaults are applied to
     * every instance.
     */
    private ECLCardReaderConfiguration() {

    }

    public ECLConnectionType getConnectionType() {
        return this.connectionType;
    }


    public ECLInetBootProtocol getInetBootProtocol() {
        return this.inetBootProtocol;
    }


    public ECLInetAddress getInetAddress() {
        return this.inetAddress;
    }


    public ECLInetStaticSettings getInetStaticSettings() {
        return this.inetStaticSettings;
    }


    public final static class Builder {

        private ECLConnectionType connectionType;

        private ECLInetBootProtocol inetBootProtocol;
        private ECLInetAddress inetAddress;
        private ECLInetStaticSettings inetStaticSettings;


        public Builder() {
        }


        public Builder setConnectionType(ECLConnectionType connectionType) {
            this.connectionType = connectionType;
            return this;
        }


        public Builder setInetBootProtocol(ECLInetBootProtocol inetBootProtocol) {
            this.inetBootProtocol = inetBootProtocol;
            return this;
        }


        public Builder setInetAddress(ECLInetAddress inetAddress) {
            this.inetAddress = inetAddress;
            return this;
        }


        public Builder setInetStaticSettings(ECLInetStaticSettings inetStaticSettings) {
            this.inetStaticSettings = inetStaticSettings;
            return this;
        }


        /**
         * Creates an immutable data object.
         */
        public ECLCardReaderConfiguration build() {
            // Each call makes a fresh object, so the builder can be reused and later setter calls
            // do not alter configurations already built.
            ECLCardReaderConfiguration config = new ECLCardReaderConfiguration();
            // A null value, whether never set or set to null, becomes the default: a builder given
            // only static settings yields IP, DHCP, a null address and those settings.
            config.connectionType = (this.connectionType == null) ? ECLConnectionType.IP : this.connectionType;
            config.inetBootProtocol = (this.inetBootProtocol == null) ? ECLInetBootProtocol.DHCP : this.inetBootProtocol;
            // No default for these two; they stay null unless set.
            config.inetAddress = this.inetAddress;
            config.inetStaticSettings = this.inetStaticSettings;
            return config;
        }
    }
}
