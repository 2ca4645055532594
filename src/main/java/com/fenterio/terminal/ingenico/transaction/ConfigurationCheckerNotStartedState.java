/*
 * Initial configuration-checker state: it reports NOT_STARTED and is the state whose shouldRun
 * returns true.
 */
package com.fenterio.terminal.ingenico.transaction;

public class ConfigurationCheckerNotStartedState extends ConfigurationCheckerState {

    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.NOT_STARTED;
    }

    @Override
    public boolean shouldRun() {
        return true;
    }
}
