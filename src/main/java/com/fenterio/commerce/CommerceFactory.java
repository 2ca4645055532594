/*
 * Declares what a commerce factory supplies: a dispatcher, a platform context, bitmap, Base64,
 * connection and network helpers, sets of card reader, printer and check reader providers, version
 * information, store-and-forward and account creation. It also covers a settable PIN entry
 * activity and plugin loading for a payment gateway.
 */
package com.fenterio.commerce;

import nornelin.content.Activity;
import nornelin.content.Context;
import nornelin.graphics.BitmapFactory;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;
import nornelin.util.Base64;

import java.util.List;
import java.util.Set;

public interface CommerceFactory {
	void injectTransport(Transport transport);

	ECLStoreAndForwardFactoryInterface getStoreAndForward();

	ECLDispatcher getDispatcher();

	Context getContext();

	byte[] getDefaultTrustedCaCertificateBundle();

	BitmapFactory getBitmapFactory();

	Set<DeviceProvider<ECLCardReaderInterface>> getCardReaders();

	Set<DeviceProvider<ECLPrinterInterface>> getPrinters();

	Set<DeviceProvider<ECLCheckReaderInterface>> getCheckReaders();

	Base64 getBase64();

	Connections getConnections();

	NetworkManager getNetworkManager();

	/**
	 * Each list in the set is one group of version entries, for example the library's own list
	 * plus a separate host entry.
	 */
	Set<List<ECLVersionInfo>> getVersionInfo();

	Activity getPinEntryActivity();

	void setPinEntryActivity(Activity activity);

	AccountCreator getAccountCreator();

	void loadPlugins(ECLPaymentGatewayType ecPaymentGateway);
}
