/*
 * Gives the CPI connector a fallback listener: each setting getter returns a fixed placeholder and
 * each callback does nothing, so a subclass overrides only what it needs. General listener
 * behaviour comes from the general default implementation. The certificate stream, device info,
 * build info and configuration are built anew on every call, so changing one returned object does
 * not affect later calls.
 */
package com.fenterio.commerce.cpi;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLGeneralOperationListenerDefaultImplementation;
import com.fenterio.commerce.ECLServerType;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.datatype.ECLCountryCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of {@link ECLCpiOperationListener} returning empty or default values.
 */
public class ECLCpiOperationListenerDefaultImplementation extends ECLGeneralOperationListenerDefaultImplementation implements ECLCpiOperationListener {
    /**
     * Drops the paired-status result; a subclass must override this to see it.
     */
    @Override
    public void completedWithPayloadReturned(boolean completed, ECLTransactionProgress pendingProgress, ECCError error, ECLCpiDevicePairedStatusResult payload) {

    }

    @Override
    @NotNull
    public ECLServerType getServerType() {
        return ECLServerType.UG_DEV_EU;
    }

    @Override
    public int getServerPort() {
        return 0;
    }

    @Override
    @NotNull
    public ECLCountryCode getCountryCode() {
        return ECLCountryCode.UNKNOWN;
    }

    @Override
    @NotNull
    public InputStream getServerPublicCertificates() {
        // Reading this empty stream reaches end of stream at once.
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    @NotNull
    public String getTmsId() {
        return "";
    }

    @Override
    @NotNull
    public String getDeviceSerialNumber() {
        return "";
    }

    @Override
    @NotNull
    public ECLCpiDeviceInfo getDeviceInfo() {
        // Builder defaults: type "PINpad", app "CSDK", EMV enabled, model null.
        return new ECLCpiDeviceInfo.Builder().build();
    }

    @Override
    @NotNull
    public ECLCpiTerminalBuildInfo getBuildInfo() {
        return new ECLCpiTerminalBuildInfo.Builder().build();
    }

    @Override
    @NotNull
    public ECLCpiConnectorConfiguration getConfiguration() {
        // Starts at 10000, 30000 and 30000 for the three timeouts.
        return new ECLCpiConnectorConfiguration();
    }

    @Override
    public void handleTransactionRequest(String transactionRequest) {
        // Expected to be overridden.
    }
}
