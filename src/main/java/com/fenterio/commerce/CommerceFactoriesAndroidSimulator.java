package com.fenterio.commerce;

import nornelin.NornelinAndroidModule;
import nornelin.content.Activity;
import nornelin.content.Context;
import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;
import nornelin.util.Base64;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Access to the objects necessary to construct and use Commerce Library objects.
 * 
 */
public final class CommerceFactoriesAndroidSimulator implements com.fenterio.commerce.CommerceFactory {
	/**
	 * Fetched once at construction and reused by every getBitmapFactory call.
	 */
	private Bitmap bitmap;
	private final NornelinAndroidModule nornelinAndroidModule;
	private final SimulatedCardReadersModule cardReadersModule;
	private final SimulatedPrintersModule printersModule;
	private final SimulatedCheckReadersModule checkReadersModule;
	private final VersionInfoModule versionInfoModule;

	private CommerceFactoriesAndroidSimulator(NornelinAndroidModule nornelinAndroidModule,
											  SimulatedCardReadersModule cardReadersModule,
											  SimulatedPrintersModule printersModule,
											  SimulatedCheckReadersModule checkReadersModule,
											  VersionInfoModule versionInfoModule) {
		this.nornelinAndroidModule = nornelinAndroidModule;
		this.cardReadersModule = cardReadersModule;
		this.printersModule = printersModule;
		this.checkReadersModule = checkReadersModule;
		this.versionInfoModule = versionInfoModule;
		// Needs nornelinAndroidModule already assigned, so moving this call above the field
		// assignments would throw NullPointerException.
		loadBitmap();
	}

	public static Builder builder() {
		return new Builder();
	}

	private DeviceProvider<ECLCardReaderInterface> getCardReaderProvider() {
		// Each call builds a new provider bound to a new dispatcher, so repeated getCardReaders
		// calls return distinct provider instances.
		return cardReadersModule.createCardReaderProvider(getDispatcher());
	}

	private DeviceProvider<ECLPrinterInterface> getPrinterProvider() {
		return printersModule.createProvider(getDispatcher());
	}

	private DeviceProvider<ECLCheckReaderInterface> getCheckReaderProvider() {
		return checkReadersModule.createCheckReaderProvider(getDispatcher());
	}

	private void loadBitmap() {
		bitmap = nornelinAndroidModule.providesBitmap();
	}

	@Override
	public void injectTransport(Transport transport) {}

	/**
	 * Not Implemented
	 */
	@Override
	public AccountCreator getAccountCreator() {
		return null;
	}

	/**
	 * Not Implemented
	 */
	@Override
	public ECLStoreAndForwardFactoryInterface getStoreAndForward() {
		return null;
	}

	@Override
	public ECLDispatcher getDispatcher() {
		// Creates a new dispatcher around the module's handler on every call, because nothing is
		// cached.
		return new ECLDispatcher(nornelinAndroidModule.providesHandler());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Context getContext() {
		return nornelinAndroidModule.providesContext();
	}

	/**
	 * Not Implemented
	 *
	 * @return null
	 */
	@Override
	public byte[] getDefaultTrustedCaCertificateBundle() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BitmapFactory getBitmapFactory() {
		return nornelinAndroidModule.providesBitmapFactory(bitmap);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<DeviceProvider<ECLCardReaderInterface>> getCardReaders() {
		// A one-element immutable set, so callers cannot add to it.
		return Collections.singleton(getCardReaderProvider());
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * This returns a single simulated printer device provider.
	 */
	@Override
	public Set<DeviceProvider<ECLPrinterInterface>> getPrinters() {
		return Collections.singleton(getPrinterProvider());
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * This returns a single simulated check reader device provider.
	 */
	@Override
	public Set<DeviceProvider<ECLCheckReaderInterface>> getCheckReaders() {
		return Collections.singleton(getCheckReaderProvider());
	}

	@Override
	public Base64 getBase64() {
		return nornelinAndroidModule.providesBase64();
	}

	@Override
	public Connections getConnections() {
		return nornelinAndroidModule.providesConnections();
	}

	@Override
	public NetworkManager getNetworkManager() {
		return nornelinAndroidModule.providesNetworkManager();
	}

	@Override
	public Set<List<ECLVersionInfo>> getVersionInfo() {
		// Holds exactly one list, from the version module. Unlike the Android default
		// implementation, no host version entry is added.
		Set<List<ECLVersionInfo>> versionInfo = new HashSet<List<ECLVersionInfo>>();
		versionInfo.add(this.versionInfoModule.getVersionInfos());
		return versionInfo;
	}

	/**
	 * Not Implemented
	 *
	 * @return null
	 */
	@Override
	public Activity getPinEntryActivity() {
		return null;
	}

	/**
	 * Not Implemented
	 */
	@Override
	public void setPinEntryActivity(Activity activity) {
	}

	/**
	 * Not Implemented
	 * 
	 * @param ecPaymentGateway
	 */
	@Override
	public void loadPlugins(ECLPaymentGatewayType ecPaymentGateway) {

	}

	/**
	* Builder for {@link CommerceFactoriesAndroidSimulator}
	*/
	public static final class Builder {
		private NornelinAndroidModule nornelinAndroidModule;
		private SimulatedCardReadersModule cardReadersModule;
		private SimulatedPrintersModule printersModule;
		private SimulatedCheckReadersModule checkReadersModule;
		private VersionInfoModule versionInfoModule;

		private Builder() {
		}

		/**
		 * Sets the value for {@link AndroidModule} (deprecated).
		 */
		@Deprecated
		public Builder androidModule(AndroidModule androidModule) {
			// Only null-checked, because the argument is neither stored nor used, so it has no
			// effect on build.
			checkNotNull(androidModule);
			return this;
		}

		/**
		 * Sets the value for {@link NornelinAndroidModule}.
		 */
		public Builder nornelinAndroidModule(NornelinAndroidModule nornelinAndroidModule) {
			// Null is rejected here with NullPointerException rather than later at build.
			this.nornelinAndroidModule = checkNotNull(nornelinAndroidModule);
			return this;
		}

		/**
		 * Returns a newly-created {@link CommerceFactoriesAndroidSimulator} based on the contents of the {@code Builder}.
		 */
		public CommerceFactoriesAndroidSimulator build() {
			// NornelinAndroidModule is the only required input, and a missing one throws
			// IllegalStateException naming the class. The builder has no setters for the other
			// modules, so these defaults to fresh simulated modules always apply.
			checkBuilderRequirement(nornelinAndroidModule, NornelinAndroidModule.class);
			if (cardReadersModule == null) {
				this.cardReadersModule = new SimulatedCardReadersModule();
			}
			if (printersModule == null) {
				this.printersModule = new SimulatedPrintersModule();
			}
			if (checkReadersModule == null) {
				this.checkReadersModule = new SimulatedCheckReadersModule();
			}
			if (versionInfoModule == null) {
				this.versionInfoModule = new VersionInfoModule();
			}
			return new CommerceFactoriesAndroidSimulator(
					nornelinAndroidModule,
					cardReadersModule,
					printersModule,
					checkReadersModule,
					versionInfoModule);
		}

		public static <T> T checkNotNull(T reference) {
			if (reference == null) {
				// Thrown without a message, so the stack trace is the only clue to which argument
				// was null.
				throw new NullPointerException();
			}
			return reference;
		}

		public static <T> void checkBuilderRequirement(final T object, final Class<T> clazz) {
			if (object == null) {
				throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
			}
		}
	}
}
