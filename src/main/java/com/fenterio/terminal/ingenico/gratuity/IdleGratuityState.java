package com.fenterio.terminal.ingenico.gratuity;

/**
 * Represents the initial state of the gratuity flow.
 */
public class IdleGratuityState extends GratuityState {

    /**
     * Overrides the base default of false, so a flow in this state can start.
     */
    @Override
    public boolean isStartable() {
        return true;
    }
}
