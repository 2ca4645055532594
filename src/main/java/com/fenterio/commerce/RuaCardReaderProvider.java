/*
 * Discovers card readers through a RUA wrapper and hands out CardReader objects only for names it
 * has discovered. findDevice creates an AsynchronousLimiter and registers a
 * RuaCardReaderFindListener with it. Once acquired, the finder maps the requested connection types
 * to RUA types and posts the wrapper search to the dispatcher. It then relays each found name to
 * the caller and ends the search by releasing and clearing the shared searchLimiter. LED pairing
 * events from the wrapper go to the pairing listener of the reader that provide built most
 * recently.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RoamRuaWrapper;
import com.fenterio.terminal.roam.RuaPersistentSettingsInterface;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;
import com.fenterio.terminal.roam.connectivity.RuaDeviceLedPairingListener;
import com.fenterio.terminal.roam.connectivity.RuaLedPairingConfirmation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides RUA based card readers
 */
@SuppressWarnings( "nls" )
class RuaCardReaderProvider
extends DeviceProviderDefaultImpl< ECLCardReaderInterface >
implements DeviceProvider< ECLCardReaderInterface >
{

	private static final Logger slf4jlogger = LoggerFactory.getLogger( RuaCardReaderProvider.class );
	private static final CommerceLogger logger = CommerceLogger.getLogger( slf4jlogger, RuaCardReaderProvider.class.getName() );

	/**
	 * The reader most recently built by provide. The pairing callbacks registered in the
	 * constructor read it, so they rely on provide having run.
	 */
	private CardReader cardReader;
	/**
	 * Only on Android does acquired map any connection types; otherwise every search ends at once
	 * with no results.
	 */
	private final boolean isAndroid;
	private final RoamRuaWrapper rua;
	
	/**
	 * The limiter of the search in progress, or null when none is running. It is read and written
	 * under this provider's monitor.
	 */
	private AsynchronousLimiter searchLimiter;
	/**
	 * Names reported by findDevice searches; provide accepts a name only if it is here or in
	 * pairingDevicesFound. Vector's synchronized methods let finders add names while provide reads
	 * them.
	 */
	private final Vector< String > devicesFound = new Vector< String >();
	private final ECLDispatcher dispatcher;
	/**
	 * Names reported by the latest pairable-device search; emptied at the start of each
	 * findPairableDevice.
	 */
	private final Vector< String > pairingDevicesFound = new Vector< String >();

	RuaCardReaderProvider( final ECLDispatcher dispatcher, Context context, final boolean isAndroid )
	{
		super();
		this.isAndroid = isAndroid;
		this.rua = new RoamRuaWrapper( ECLCommerce.commerceFactories.getConnections(), context, isAndroid );
		
		this.dispatcher = dispatcher;
		
		// Registered once per provider, before any reader exists.
		setLedPairingListener();
	}

	@Override
	public void setPersistentSettings( final ECLPersistentSettingsInterface persistentSettingsInterface )
	{
		// Adapts the commerce settings interface to the wrapper's own by forwarding each of its
		// three calls. A null argument leaves the wrapper's settings untouched.
		if( rua != null && persistentSettingsInterface != null )
		{
			rua.setRuaPersistentSettings( new RuaPersistentSettingsInterface()
			{

				@Override
				public void saveSetting( String key, String jsonValue )
				{
					persistentSettingsInterface.saveSetting( key, jsonValue );
				}

				@Override
				public String retrieveSettingForKey( String key )
				{
					return persistentSettingsInterface.retrieveSettingForKey( key );
				}

				@Override
				public void clearSettingForKey( String settingKey )
				{
					persistentSettingsInterface.clearSettingForKey( settingKey );
				}

			}
			);
		}
	}

	/**
	 * Per-search callback object: it is both the limiter listener that starts or gives up the
	 * search and the RUA find listener that receives results. searchingListener is nulled by the
	 * first ruaDeviceSearchDone, so the caller gets at most one done callback from a finder.
	 */
	private class RuaCardReaderFindListener
	implements	RuaDeviceFindListener,
				AsynchronousLimiter.Listener
	{
		private final EnumSet< ECLDeviceConnectionType > deprecatedConnectionTypes;
		private final EnumSet< ECLConnectionType > connectionTypes;
		private DeviceProviderSearchingListener searchingListener;
		private final Vector< String > foundDevices;
		/**
		 * Lets callbacks report the provider, not the finder, as the source of results.
		 */
		private final RuaCardReaderProvider parentThis = RuaCardReaderProvider.this;
		/**
		 * The limiter created for this search. Callbacks compare it with searchLimiter, so a
		 * finder from an abandoned search cannot clear a newer search's limiter.
		 */
		private AsynchronousLimiter ownLimiter;

		public RuaCardReaderFindListener(	DeviceProviderSearchingListener searchingListener,
											EnumSet< ECLDeviceConnectionType > deprecatedConnectionTypes,
											EnumSet< ECLConnectionType > connectionTypes,
											Vector< String > foundDevices )
		{
			this.deprecatedConnectionTypes = deprecatedConnectionTypes;
			this.connectionTypes = connectionTypes;
			this.searchingListener = searchingListener;
			this.foundDevices = foundDevices;
		}

		@Override
		public void acquired()
		{
			// This local set shadows the connectionTypes field: the field holds the requested
			// commerce types, this set the RUA types to search. A type is added only if both its
			// deprecated family and the criteria allow it. For example, WIRED with {USB, BT}
			// yields only USB, because BT also needs WIRELESS.
			final EnumSet< ConnectivitySettings.ConnectivityType > connectionTypes =
				EnumSet.noneOf( ConnectivitySettings.ConnectivityType.class );
			final RuaCardReaderFindListener listener = this;

			if ( isAndroid && rua != null )
			{
				if ( deprecatedConnectionTypes.contains( ECLDeviceConnectionType.WIRED ) )
				{
					if ( this.connectionTypes.contains( ECLConnectionType.AUDIO ) )
					{
						connectionTypes.add( ConnectivitySettings.ConnectivityType.AUDIO );
					}

					if ( this.connectionTypes.contains( ECLConnectionType.USB ) )
					{
						connectionTypes.add( ConnectivitySettings.ConnectivityType.USB );
					}
				}
				
				if ( deprecatedConnectionTypes.contains( ECLDeviceConnectionType.WIRELESS ) )
				{
					if ( this.connectionTypes.contains( ECLConnectionType.BT ) )
					{
						connectionTypes.add( ConnectivitySettings.ConnectivityType.BLUETOOTH );
					}
				}
			}

			// An empty set leaves nothing to search, so the search is finished at once and the
			// caller still gets its done callback.
			if ( !connectionTypes.isEmpty() )
			{

				final Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						rua.findDevices( listener, connectionTypes );
					} 
				};


				// The wrapper search is run on the dispatcher instead of inside the limiter's
				// callback.
				dispatcher.postRunnable( runnable );
			}
			else
			{
				this.ruaDeviceSearchDone();
			}
		}

		@Override
		public void notAcquired()
		{
			synchronized( RuaCardReaderProvider.this )
			{
				// Clear the shared limiter only if it still belongs to this search.
				if ( searchLimiter == ownLimiter )
				{
					searchLimiter = null;
				}
			}
			this.ruaDeviceSearchDone();
		}

		@Override
		public void ruaDeviceFound( String name, ConnectivitySettings.ConnectivityType type )
		{
			DeviceProviderSearchingListener listener;
			// The listener is read under the finder's lock because ruaDeviceSearchDone may null
			// it. Names found after that are still recorded but no longer reported.
			synchronized( this )
			{
				listener = searchingListener;
			}

			foundDevices.add( name );

			if ( listener != null )
			{
				listener.deviceProviderSearchFound( this.parentThis,
													name,
													RuaCardReaderProvider.this.convertRuaConnectivityType( type ),
													ECLDeviceType.CARD_READER );
			}
		}

		@Override
		public void ruaDeviceSearchDone()
		{
			DeviceProviderSearchingListener listener;
			synchronized( this )
			{
				listener = searchingListener;
				
				// Nulling the listener makes any later done callback a no-op for the caller.
				searchingListener = null;
			}
			synchronized( RuaCardReaderProvider.this )
			{
				// Release and clear only this search's own limiter. If stopFindingDevice already
				// detached it, searchLimiter is null or belongs to a newer search and is left
				// alone.
				if ( searchLimiter != null && searchLimiter == ownLimiter )
				{
					searchLimiter.release();
					searchLimiter = null;
				}
			}

			// The caller is notified outside both locks.
			if ( listener != null )
			{
				listener.deviceProviderSearchDone( this.parentThis );
			}
		}
	}

	@Override
	public synchronized void findDevice(DeviceProviderSearchingListener searchingListener, EnumSet< ECLDeviceConnectionType > deprecatedConnectionTypes, ECLConnectionCriteria connectionCriteria, boolean includeOtherDeviceTypes, int timeoutSeconds )
	{
		// Only one search runs at a time: a second request is answered at once with done, and the
		// running search continues.
		if ( searchLimiter != null )
		{
			searchingListener.deviceProviderSearchDone( this );
			return;
		}
		
		RuaCardReaderFindListener finder = new RuaCardReaderFindListener(	searchingListener,
																			deprecatedConnectionTypes,
																			connectionCriteria.getEnabledConnectionTypes(),
																			devicesFound );
		
		// ownLimiter is assigned before acquire so that any callback from the limiter can already
		// recognise its own limiter.
		searchLimiter = new AsynchronousLimiter( true, true );
		finder.ownLimiter = searchLimiter;
		searchLimiter.acquire( "Roam", finder, timeoutSeconds );
	}
	
	@Override
	public void findPairableDevice( final DeviceProviderSearchingListener searchingListener, int duration )
	{
		// Pairing searches bypass the limiter: each call clears earlier pairing results and posts
		// a wrapper search whose finder adds names to pairingDevicesFound. That finder's
		// ownLimiter stays null, so its done callback never touches searchLimiter.
		pairingDevicesFound.clear();
		
		final RuaCardReaderProvider provider = this;
		
		final Runnable findPairableDevices = new Runnable()
		{
			@Override
			public void run()
			{
				provider.rua.findPairableDevices( new RuaCardReaderFindListener(	searchingListener,
																					EnumSet.of( ECLDeviceConnectionType.WIRED ),
																					EnumSet.of( ECLConnectionType.AUDIO ),
																					pairingDevicesFound ) );
			}
		}; 
		
		dispatcher.postRunnable( findPairableDevices );
	}

	
	@Override
	public void stopFindingDevice()
	{
		synchronized( this )
		{
			// The limiter is detached under the lock, then abandoned, so the running finder's
			// callbacks no longer match it.
			if ( searchLimiter != null )
			{
				AsynchronousLimiter limiter = searchLimiter;
				searchLimiter = null;
				
				limiter.abandon();
			}
		}
		final RuaCardReaderProvider provider = this;
		
		// The stop request is posted to the dispatcher even when no limited search was running.
		final Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				provider.rua.stopFindingDevices();
			}
		}; 
		
		dispatcher.postRunnable( runnable );
	}

	@Override
	public ECLCardReaderInterface getDefaultDevice()
	{
		return null;
	}

	@Override
	public ECLCardReaderInterface provide( String deviceName, EnumSet< ECLConnectionType > connectionTypes )
	{
		// A reader is built only for a discovered name and a set containing at least one of AUDIO,
		// USB or BT; otherwise the result is null. Each successful call creates a new reader and
		// replaces cardReader.
		if ( !devicesFound.contains( deviceName ) && !pairingDevicesFound.contains( deviceName ) )
		{
			return null;
		}
		if ( !connectionTypes.contains( ECLConnectionType.AUDIO ) &&
			 !connectionTypes.contains( ECLConnectionType.USB ) &&
			 !connectionTypes.contains( ECLConnectionType.BT )
			)
		{
			return null;
		}

		RuaCardReader reader = new RuaCardReader( dispatcher, rua, deviceName );
		cardReader = new CardReader( dispatcher, reader ); 
		
		return cardReader;
	}

	@Override
	public List< ECLVersionInfo > getVersionInfos()
	{
		final List< ECLVersionInfo > versionInfos = new ArrayList< ECLVersionInfo >();
		// Three entries are reported: the two versions held by RuaVersionInfo and the version
		// reported by the wrapper class.
		versionInfos.add( new ECLVersionInfo( "roam-rua", RuaVersionInfo.getRuaVersion() ) );
		versionInfos.add( new ECLVersionInfo( "roam-rua-wrapper", RuaVersionInfo.getRuaWrapperVersion() ) );
		versionInfos.add( new ECLVersionInfo( "RUA", RoamRuaWrapper.getRuaVersion() ) );
		return versionInfos;
	}

	@Override
	public EnumSet< ECLDeviceProviderType > getDeviceProviderTypes()
	{
		return EnumSet.of( ECLDeviceProviderType.ROAM_RUA );
	}
	
	/**
	 * Maps RUA connectivity types back to commerce types; any value not listed falls back to BT.
	 */
	private ECLConnectionType convertRuaConnectivityType( ConnectivitySettings.ConnectivityType type )
	{
		switch( type )
		{
		case AUDIO:
			return ECLConnectionType.AUDIO;
		case USB:
			return ECLConnectionType.USB;
		case BLUETOOTH:
			return ECLConnectionType.BT;
		}
		
		return ECLConnectionType.BT;
	}
	
	private void setLedPairingListener()
	{
		rua.setLedPairingListener( new RuaDeviceLedPairingListener()
		{
			@Override
			public void deviceLedPairingSequence( List colors, final RuaLedPairingConfirmation pairingConfirmation )
			{
				// The colour sequence is forwarded only to an LED-capable pairing listener, with
				// the wrapper's confirmation wrapped so that confirm, restart and cancel pass
				// straight through. Without such a listener the pairing is cancelled, so the
				// wrapper still gets an answer.
				final ECLDevicePairingListener pairingListener = cardReader.getPairingListener();
				if( pairingListener instanceof ECLDeviceLedPairingListener )
				{
					( (ECLDeviceLedPairingListener)pairingListener ).deviceLedPairingSequence( cardReader, colors, new ECLLedDevicePairingConfirmationInterface()
					{
						@Override
						public void restartLedPairingSequence()
						{
							pairingConfirmation.restartLedPairingSequence();
						}

						@Override
						public void confirm()
						{
							pairingConfirmation.confirm();
						}

						@Override
						public void cancel()
						{
							pairingConfirmation.cancel();
						}
					} );
				}
				else
				{
					logger.error( "LED pairing needed but unable" );
					pairingConfirmation.cancel();
				}
			}

			@Override
			public void devicePairingStarted()
			{
				// Pairing start, success and failure each go to the current reader's pairing
				// listener if one is set; failures are converted to commerce errors first.
				if( cardReader.getPairingListener() != null )
				{
					cardReader.getPairingListener().deviceOperationProgress( cardReader, ECLTransactionProgress.DEVICE_PAIRING_STARTED );
				}
			}

			@Override
			public void devicePairingSucceeded()
			{
				if( cardReader.getPairingListener() != null )
				{
					cardReader.getPairingListener().deviceOperationCompleted( cardReader, null );
				}
			}

			@Override
			public void devicePairingFailed( RuaWrapperError error )
			{
				if( cardReader.getPairingListener() != null )
				{
					cardReader.getPairingListener().deviceOperationError( cardReader, RuaWrapperErrorToCommerceError.convert( error ) );
				}
			}
		} );
	}

	@Override
	public void setCardReaderDailyRebootNotificationListener(	ECLCardReaderDailyRebootNotificationListener cardReaderDailyRebootNotificationListener )
	{
		// Not applicable
	}

	@Override
	public void setTerminalConfiguration( ECLTerminalConfiguration configuration )
	{
		// Nothing to do
	}
	
	@Override
	public void applicationMovingToBackground()
	{
		// Nothing to do
	}

	@Override
	public void applicationMovingToForeground()
	{
		// Nothing to do
	}
}
