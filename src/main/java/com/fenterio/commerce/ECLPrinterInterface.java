package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

/**
 * A printer device.
 */
public interface ECLPrinterInterface extends ECLDeviceInterface {
    /**
     * Prints text with formatting markup; the result goes to the listener.
     */
    void printFormattedText(String receipt, ECLPrinterListener listener);

    void printImage(Bitmap bitmap, ECLPrinterListener listener);

    /**
     * @return null when the printer is usable, else the reason it is not
     */
    ECLCommerceError validate();
}
