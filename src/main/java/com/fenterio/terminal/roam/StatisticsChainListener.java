/*
 * Bridges readVersion to getDeviceStatistics. A version failure goes on to the original caller's
 * listener held by the DeviceCapabilitiesHandler. A success starts the statistics request with the
 * handler's manager and helper and the same device information, so the caller hears only the final
 * outcome.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class StatisticsChainListener implements RuaDeviceInformationFactory.RuaDeviceInformationListener {
    public final com.fenterio.terminal.roam.DeviceCapabilitiesHandler handler;
    
    public StatisticsChainListener(com.fenterio.terminal.roam.DeviceCapabilitiesHandler handler) {
        this.handler = handler;
    }

    @Override
    public void ruaDeviceInformationRetrievalFailed(RuaWrapperError ruaWrapperError) {
        handler.listener.ruaDeviceInformationRetrievalFailed(ruaWrapperError);
    }
    @Override
    public void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation deviceInformation) {
        RuaDeviceInformationFactory.getDeviceStatistics(handler.listener, handler.manager, handler.helper, deviceInformation);
    }
}
