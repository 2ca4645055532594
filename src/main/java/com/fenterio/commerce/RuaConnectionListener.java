package com.fenterio.commerce;

/**
 * Told by {@link RuaProxyConnectionListener} when the reader connects (with its attributes), fails
 * to connect, or disconnects; the reader events converted to the SDK's types.
 */
interface RuaConnectionListener {

    void onDeviceConnect(ECLCardReaderAttributes attributes);

    void onDeviceConnectFailure(ECLCommerceError error);

    void onDisconnect();
}
