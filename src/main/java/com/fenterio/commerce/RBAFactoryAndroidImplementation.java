package com.fenterio.commerce;

import nornelin.content.Context;
import nornelin.hardware.Connections;

/**
 * RBAFactory on Android: readers are looked up through the platform layer's Connections.
 */
public class RBAFactoryAndroidImplementation implements RBAFactory {
    @Override
    public Connections getCardReaderService(Context context) {
        return new Connections(context);
    }
}
