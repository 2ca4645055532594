package com.fenterio.commerce.cpi;

import com.fenterio.commerce.ECLGeneralOperationWithReturnPayloadListener;
import com.fenterio.commerce.ECLServerType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the CPI connector with its settings and receives its results.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
public interface ECLCpiOperationListener extends ECLGeneralOperationWithReturnPayloadListener<ECLCpiDevicePairedStatusResult> {
    /**
     * Get the server type.
     * @return the server type.
     */
    @NotNull
    ECLServerType getServerType();

    /**
     * Get the server port.
     * @return the server port.
     */
    int getServerPort();

    /**
     * Get the public certificates of the server.
     * @return the server public certificates.
     */
    @NotNull
    InputStream getServerPublicCertificates();

    /**
     * Get the country code.
     * @return the country code.
     */
    @NotNull
    ECLCountryCode getCountryCode();

    /**
     * Get the tms id used for the request.
     * @return the tms id.
     */
    @NotNull
    String getTmsId();

    /**
     * Get the device serial number.
     * @return the device serial number.
     */
    @NotNull
    String getDeviceSerialNumber();

    /**
     * Get device information, such as model name.
     * @return the device information.
     */
    @NotNull
    ECLCpiDeviceInfo getDeviceInfo();

    /**
     * Get build information of the terminal app.
     * @return the build info.
     */
    @NotNull
    ECLCpiTerminalBuildInfo getBuildInfo();

    /**
     * Get the CPI Connector configuration used for this PINpad.
     * @return the connector configuration.
     */
    @NotNull
    ECLCpiConnectorConfiguration getConfiguration();

    /**
     * Handler method to pass transaction requests to the terminal app.
     * @param transactionRequest the transaction request.
     */
    void handleTransactionRequest(String transactionRequest);
}
