package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

/**
 * Told of each reader a search finds and of the search's end.
 */
public interface RuaDeviceFindListener {

    void ruaDeviceFound(String name, ConnectivitySettings.ConnectivityType connectivityType);

    void ruaDeviceSearchDone();
}
