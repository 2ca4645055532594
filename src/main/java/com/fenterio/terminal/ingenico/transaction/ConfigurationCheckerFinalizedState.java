package com.fenterio.terminal.ingenico.transaction;

/**
 * The final state of the configuration checker flow.
 * 
 */
public class ConfigurationCheckerFinalizedState extends ConfigurationCheckerState {

    /**
     * Adds no behaviour beyond reporting FINALIZED.
     */
    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.FINALIZED;
    }

}
