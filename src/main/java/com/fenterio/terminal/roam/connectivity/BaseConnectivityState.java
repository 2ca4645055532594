/*
 * Gives the state interface empty defaults for cancelling a find, connect and error events,
 * leaving a state and the end of pairing, so a subclass overrides only the ones it reacts to;
 * every other method stays abstract.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public abstract class BaseConnectivityState implements ConnectivityState {

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {
    }
}
