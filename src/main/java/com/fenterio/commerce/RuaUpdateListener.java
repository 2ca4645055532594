package com.fenterio.commerce;

/**
 * Told by {@link RuaProxyUpdateListener} how a reader update goes: what it starts updating, that
 * the reader needs a manual reboot, and how the update ends.
 */
interface RuaUpdateListener {

    void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType updateType);

    void onDeviceUpdateRequiresManualReboot();

    void onDeviceUpdateFailure(ECLCommerceError error);

    void onDeviceUpdateSuccess();
}
