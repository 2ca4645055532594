package com.fenterio.commerce;

import nornelin.content.Context;
import nornelin.hardware.Connections;

/**
 * The platform's part of the Ingenico RBA provider. The device plugin file names the
 * implementation ("rootFactoryImplementationClass"); RBACardReaderProvider creates it with its
 * no-argument constructor.
 */
public interface RBAFactory {
    /**
     * @return the service through which a reader search sees the readers attached to this device
     * (USB serial ports, paired Bluetooth readers)
     */
    Connections getCardReaderService(Context context);
}
