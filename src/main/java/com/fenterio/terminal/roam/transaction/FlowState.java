/*
 * Base type for the states of the transaction flow. It supplies defaults that subclasses override:
 * start and handleError return false, handleResponse only logs, states are active, not blocking
 * and not idle. Device access comes from public fields assigned from outside, while
 * getDeviceManager fetches the shared RuaDeviceManager instance on each call. Both contactless
 * checks use the same device test.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.util.RoamUtil;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

/**
 * Represents an abstract state which one of the sub-classes is to implement. The abstract class defines the states various getters
 * which can be overridden to alter the behavior of the SM
 */
public abstract class FlowState {

    /**
     * getClass gives the runtime subclass, so log lines name the concrete state rather than
     * FlowState.
     */
    public final CommerceLogger logger = CommerceLogger.getLogger(getClass());
    public DeviceResponseHandler responseHandler = null;
    public RoamConfiguration configuration = null;
    public RuaConnectivityHelper connectivityHelper = null;


    public abstract TransactionFlowState getFlowState();

    public boolean handleTransactionEnd() {
        return false;
    }

    public void handleResponse(RuaResponse response) {
        handleUnhandled(response);
    }

    /**
     * Returning false means the state did nothing on start; a subclass that acts returns true.
     */
    public boolean start(DefaultTransactionFlow flow) {
        return false;
    }

    public boolean handleError(RuaWrapperError error) {
        return false;
    }

    /**
     * Used by subclasses to log responses they do not act on, at debug level.
     */
    public void handleUnhandled(RuaResponse response) {
        logger.debug("Response not handled by state ({})", response);
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isIdle() {
        return false;
    }

    public RoamConfiguration getConfiguration() {
        return configuration;
    }

    public DeviceManager getDeviceManager() {
        return RuaDeviceManager.getInstance().getDeviceManager();
    }

    public RuaConnectivityHelper getConnectivityHelper() {
        return connectivityHelper;
    }

    public DeviceResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * @return true if the device is contactless capable
     */
    public boolean isContactlessSupported() {
        // The || short-circuits, so the serial number lookup and the configuration access happen
        // only when the device is not a MOBY5500. In that case configuration must be non-null.
        if (getDeviceManager().getType() == DeviceType.MOBY5500 || RoamUtil.getRp457cDeviceTypeFromProductSerialNumber(configuration.getProductSerialNumber()) == RoamUtil.RP457cDeviceType.CL2) {
            return true;
        }
        return false;
    }

    /**
     * Applies exactly the same test as isContactlessSupported, so the two methods always agree.
     */
    public boolean isContactlessReaderSupported() {
        if (getDeviceManager().getType() == DeviceType.MOBY5500 || RoamUtil.getRp457cDeviceTypeFromProductSerialNumber(configuration.getProductSerialNumber()) == RoamUtil.RP457cDeviceType.CL2) {
            return true;
        }
        return false;
    }
}
