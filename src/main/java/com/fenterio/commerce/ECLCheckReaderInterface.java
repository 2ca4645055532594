package com.fenterio.commerce;

/**
 * A check reader device.
 */
public interface ECLCheckReaderInterface extends ECLDeviceInterface {
}
