/*
 * First link of the device information chain and the response handler for getDeviceCapabilities.
 * It keeps the chain's shared inputs (the information object, pairing flag, helper, caller's
 * listener and device manager) as public fields. StatisticsChainListener reads these fields to
 * reach the caller's listener and to start getDeviceStatistics once readVersion succeeds. A failed
 * capabilities request is never reported to the caller; it only leaves the serial number unset.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.Map;

/**
 * Handles the getDeviceCapabilities response: stores the serial number on success and
 * always continues the chain with readVersion and then the device statistics.
 */
public class DeviceCapabilitiesHandler implements DeviceResponseHandler {
    public final RuaDeviceInformation information;
    public final boolean pairingCapable;
    public final RuaConnectivityHelper helper;
    public final RuaDeviceInformationFactory.RuaDeviceInformationListener listener;
    public final DeviceManager manager;

    public DeviceCapabilitiesHandler(RuaDeviceInformation information, boolean pairingCapable, RuaConnectivityHelper helper, RuaDeviceInformationFactory.RuaDeviceInformationListener listener, DeviceManager manager) {
        this.information = information;
        this.pairingCapable = pairingCapable;
        this.helper = helper;
        this.listener = listener;
        this.manager = manager;
    }

    @Override
    public void onProgress(final ProgressMessage progressMessage, final String additionalMessage) {
    }

    @Override
    public void onResponse(final Map<Parameter, Object> responseData) {
        final ResponseCode responseCode = (ResponseCode) responseData.get(Parameter.ResponseCode);
        // Any other code, including a missing one, leaves the serial unset, and readVersion then
        // falls back to the product serial number.
        if (responseCode == ResponseCode.Success) {
            final String serialNumber = (String) responseData.get(Parameter.InterfaceDeviceSerialNumber);
            // cleanString strips non-printable characters and trims; a null serial stays null.
            information.setSerialNumber(RuaDeviceInformationFactory.cleanString(serialNumber));
        }

        // Passes a StatisticsChainListener in place of the caller's listener, so a readVersion
        // success goes on to getDeviceStatistics and only that last step reports success to the
        // caller.
        RuaDeviceInformationFactory.getDeviceInformationVersionInfo(pairingCapable, information, helper, new com.fenterio.terminal.roam.StatisticsChainListener(this), manager);
    }

}
