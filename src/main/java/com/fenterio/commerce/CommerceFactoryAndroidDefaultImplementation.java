package com.fenterio.commerce;

import nornelin.NornelinAndroidModule;
import nornelin.content.Activity;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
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
 * Default CommerceFactory implementation to be used in Applications running on the Android System.
 */
public class CommerceFactoryAndroidDefaultImplementation
		extends CommerceFactoryDefaultImplementation {
	protected final NornelinAndroidModule nornelinAndroidModule;
	protected Activity pinEntryActivity;
	protected Bitmap bitmap;

	private CommerceFactoryAndroidDefaultImplementation(String devicePluginConfigLocation,
														NornelinAndroidModule nornelinAndroidModule) {
		super(devicePluginConfigLocation, true);
		this.nornelinAndroidModule = nornelinAndroidModule;
		// Loaded once at construction and shared by every getBitmapFactory call.
		this.bitmap = nornelinAndroidModule.providesBitmap();
	}

	/**
	 * Instantiates a {@code Builder} to create a custom {@code CommerceFactoryAndroidDefaultImplementation}.
	 *
	 * @return the custom created {@code CommerceFactoryAndroidDefaultImplementation}.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Not Implemented
	 */
	@Override
	public void injectTransport(Transport transport) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ECLStoreAndForwardFactoryInterface getStoreAndForward() {
		final ECLStoreAndForwardFactoryInterface storeAndForwardInstance = super.getStoreAndForward();
		// Casts to AndroidContext, so a module whose providesContext returns another Context type
		// throws ClassCastException here. The store-and-forward instance receives the underlying
		// Android context before it is returned; without the engine there is none (null).
		if (storeAndForwardInstance != null) {
			storeAndForwardInstance.setRuntimeContext(((AndroidContext) getContext())
					.getContext());
		}

		return storeAndForwardInstance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<List<ECLVersionInfo>> getVersionInfo() {
		// A new module is created on each call. The host entry is added only when non-null, so the
		// set holds one or two lists.
		VersionInfoModule module = new VersionInfoModule();
		Set<List<ECLVersionInfo>> versionInfo = new HashSet<List<ECLVersionInfo>>();
		versionInfo.add(module.getVersionInfos());
		ECLVersionInfo hostVersionInfo = getHostVersionInfo();
		if (hostVersionInfo != null) {
			versionInfo.add(Collections.singletonList(hostVersionInfo));
		}
		return versionInfo;
	}

	@Override
	public ECLDispatcher getDispatcher() {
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
	 * {@inheritDoc}
	 */
	@Override
	public BitmapFactory getBitmapFactory() {
		return nornelinAndroidModule.providesBitmapFactory(bitmap);
	}

	@Override
	public Base64 getBase64() {
		return nornelinAndroidModule.providesBase64();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Connections getConnections() {
		return nornelinAndroidModule.providesConnections();
	}

	@Override
	public NetworkManager getNetworkManager() {
		return nornelinAndroidModule.providesNetworkManager();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Activity getPinEntryActivity() {
		// Null until setPinEntryActivity is called.
		return pinEntryActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPinEntryActivity(Activity pinEntryActivity) {
		this.pinEntryActivity = pinEntryActivity;
	}

	/**
     * Builder for {@code CommerceFactoryAndroidDefaultImplementation}
     */
	public static final class Builder {
		private NornelinAndroidModule nornelinAndroidModule;

		private Builder() {
		}

		/**
		 * Sets the value for {@link NornelinAndroidModule}.
		 */
		public CommerceFactoryAndroidDefaultImplementation.Builder nornelinAndroidModule(NornelinAndroidModule nornelinAndroidModule) {
			// Null is rejected here with NullPointerException rather than later at build.
			this.nornelinAndroidModule = checkNotNull(nornelinAndroidModule);
			return this;
		}

		/**
		 * Returns a newly-created {@link CommerceFactoryAndroidDefaultImplementation} based on the contents of the {@code Builder}.
		 */
		public CommerceFactoryAndroidDefaultImplementation build() {
			// NornelinAndroidModule is required, and a missing one throws IllegalStateException
			// naming the class.
			checkBuilderRequirement(nornelinAndroidModule, NornelinAndroidModule.class);
			// The plugin configuration path is fixed, and the builder offers no way to change it.
			return new CommerceFactoryAndroidDefaultImplementation("/devicePlugin.json", nornelinAndroidModule);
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
