package com.fenterio.commerce;

/**
 * Holder of the factory that the Converge parts of the SDK build requests, responses, outcomes
 * and server URLs with. reset() puts the default factory back.
 */
public enum ECLConvergeExtension {
    Instance;

    private IECLConvergeFactory convergeFactory = new ECLDefaultConvergeFactory();

    public IECLConvergeFactory getConvergeFactory() {
        return convergeFactory;
    }

    public void reset() {
        convergeFactory = new ECLDefaultConvergeFactory();
    }
}
