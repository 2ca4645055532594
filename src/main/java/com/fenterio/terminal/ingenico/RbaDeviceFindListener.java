package com.fenterio.terminal.ingenico;

/**
 * Notified when the RBA device search fails.
 */
public interface RbaDeviceFindListener {
   /**
    * Called when no device could be found.
    */
   void rbaDeviceSearchFailed();
}
