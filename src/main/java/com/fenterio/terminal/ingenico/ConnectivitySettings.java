package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.util.DeviceGroupLoader;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.hardware.Connections;
import nornelin.hardware.DeviceGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to describe how the connection should be retrieved and established, along with how often
 * to reconnect in the case of connectivity issues with a device
 */
public abstract class ConnectivitySettings {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(ConnectivitySettings.class);
    protected static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, ConnectivitySettings.class.getName());

    /**
     * Shared by all subclasses and filled once when the class loads. If a properties file fails to
     * load, its list stays empty and the failure is only logged.
     */
    protected static final List<DeviceGroup> deviceGroups = new ArrayList<>();

    protected static final List<String> vendorIds = new ArrayList<>();
    protected static final List<DeviceGroup> bluetoothDeviceGroups = new ArrayList<>();

    static {
        // Each file loads in its own try, so a missing rba.properties does not stop the bluetooth
        // vendors from loading.
        try {
            // Loading additional devices from rba.properties file
            deviceGroups.addAll(DeviceGroupLoader.loadDeviceGroups("rba.properties"));
        } catch (IOException e) {
            commerceLogger.error("Could not load rba.properties...");
        }

        try {
            // Loading additional bluetooth devices from bluetooth.properties file
            final List<String> list = DeviceGroupLoader.getPropertyValues("bluetooth.properties", "vendors");
            // The raw vendor strings are kept as written, colons included.
            vendorIds.addAll(list);
            for (String v : list) {
                // Colons are stripped before parsing as hex, e.g. "00:1A" becomes "001A", which is
                // 26. A non-hex value, or one above 7FFFFFFF, throws NumberFormatException, which
                // the IOException catch does not handle, so class initialization fails.
                final String idAsHex = v.replaceAll(":", "");
                bluetoothDeviceGroups.add(new DeviceGroup(Integer.parseInt(idAsHex ,16)));
            }
        } catch (IOException e) {
            commerceLogger.error("Could not load bluetooth.properties...");
        }
    }

    private final boolean autoDetect;
    private final RbaConnectionMethod connectionMethod;

    public ConnectivitySettings(boolean autoDetect, RbaConnectionMethod connectionMethod) {
        this.autoDetect = autoDetect;
        this.connectionMethod = connectionMethod;
    }

    /**
     * Fetches the connection method for this instance
     * @return the connection method
     */
    public RbaConnectionMethod getConnectionMethod() {
        return connectionMethod;
    }

    /**
     * Fetches the auto detect property for this instance
     * @return true when auto detect is enabled, false otherwise
     */
    public boolean useAutoDetect() {
        return autoDetect;
    }

    /**
     * Connects using the wrapper itself
     * @param autoPause passed on to the connection call
     * @param ingenicoRbaWrapper the wrapper to connect
     * @param configurationHelper used to read specific properties regarding connection
     * @param logger the logger
     * @param tag the tag to place as prefix
     * @return the ERROR_ID from the connect result
     */
    public ERROR_ID connect(boolean autoPause, IngenicoRbaWrapper ingenicoRbaWrapper,
                                         IngenicoConfigurationHelper configurationHelper, CommerceLogger logger, String tag) {

        // Refreshed first so convertToCommSettings builds from the latest connection information.
        refreshConnectionInformation();

        final Comm_Settings commSettings = convertToCommSettings(configurationHelper, logger);
        final ERROR_ID result;
        // Any exception from the connect call is logged and reported as
        // RESULT_ERROR_IO_COMMUNICATION instead of being thrown. Exceptions from
        // convertToCommSettings are outside this try and still propagate.
        try {
            result = connectWithSettings(autoPause, ingenicoRbaWrapper, commSettings);
        } catch (Exception e) {
            logger.error(tag + "experienced exception when calling RBA_API.Connect(...) {}", e);
            return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION;
        }
        return result;
    }

    /**
     * Default used by getReconnectDelayForLongUpdate; subclasses may override it.
     */
    protected int getReconnectDelay() {
        return 100;
    }

    /**
     * Fetches the delay for reconnecting method
     * @return the delay before reconnecting
     */
    public abstract int getReconnectDelayForShortUpdate();

    /**
     * Fetches the delay for reconnecting method
     * @return the delay before reconnecting
     */
    public int getReconnectDelayForLongUpdate(final IngenicoDeviceInformation deviceInformation, final RBAUpdateUtil rbaUpdateUtil) {
        if (deviceInformation != null && deviceInformation.isUppDevice()) {
            return getReconnectDelay();
        }
        return getReconnectDelay();
    }

    /**
     * Updates the SSL connection parameters
     *
     * @param connectionParameters the connection parameters
     */
    public void updateSslConnectionParameters(final Map<ECLConnectionParameter, String> connectionParameters) {
        // Noop
    }

    /**
     * This is a placeholder method, it is up to the connectivity subclasses to use or ignore this
     */
    public void handleDisconnected() {}

    public abstract boolean connectionExhausted();

    public abstract Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, CommerceLogger logger);

    public abstract void retrieveConnectionInformation(Connections connections);

    public abstract ECLConnectionType getECLConnectionType();

    public abstract void refreshConnectionInformation();

    /**
     * Defaults: reconnectable and not IP based. Subclasses override these where they differ.
     */
    public boolean isReconnectable() {
        return true;
    }

    public boolean isIPBased() {
        return false;
    }

    public boolean isUnsecuredIPBased() {
        return false;
    }

    /**
     * Matches on this instance's connection type only. A null criteria object throws
     * NullPointerException.
     */
    public boolean isIncludedInConnectionCriteria(ECLConnectionCriteria connectionCriteria) {
        return connectionCriteria.getEnabledConnectionTypes().contains(getECLConnectionType());
    }

    /**
     * Returns a new object on every call. Keep these 10/5/5 values in step with those passed in
     * setConnectionTimeout.
     */
    protected Comm_Timeout createDefaultCommTimeout() {
        final Comm_Timeout commTimeout = new Comm_Timeout();
        commTimeout.connectTimeOut = 10;
        commTimeout.sendTimeOut = 5;
        commTimeout.receiveTimeOut = 5;
        return commTimeout;
    }

    /**
     * The 10/5/5 timeouts are applied through the facade's shared instance, not through the object
     * built above.
     */
    public void setConnectionTimeout() {
        createDefaultCommTimeout();
        RbaOperationFacade.instance.setTimeouts(10, 5, 5);
    }

    /**
     * The default ignores autoPause and the wrapper and connects through the facade; subclasses
     * can override it to use them.
     */
    protected ERROR_ID connectWithSettings(boolean autoPause, IngenicoRbaWrapper ingenicoRbaWrapper,
                                                        Comm_Settings commSettings) {
        return RbaOperationFacade.instance.connect(commSettings);
    }
}
