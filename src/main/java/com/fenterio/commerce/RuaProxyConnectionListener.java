/*
 * Fans out connection events from the RUA wrapper to any number of registered listeners,
 * converting wrapper data to commerce types on the way. Adding and removing listeners change one
 * list under listenersLock. Each event takes a copy of that list under the same lock and calls the
 * listeners outside it. So a listener can add or remove listeners during a callback without
 * breaking the loop, and the lock is never held while calling out.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaWrapperConnectionListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fan-out proxy of RUA connection events
 */
@SuppressWarnings( "nls" )
class RuaProxyConnectionListener
implements RuaWrapperConnectionListener
{
	private final static Logger slf4jlogger = LoggerFactory.getLogger( RuaProxyConnectionListener.class );
	private final static CommerceLogger logger = CommerceLogger.getLogger( slf4jlogger, RuaProxyConnectionListener.class.getName() );

	/**
	 * Changed only while holding listenersLock. Duplicates are allowed, so a listener added twice
	 * is called twice, and a single remove drops only one occurrence.
	 */
	private List< RuaConnectionListener > connectionListeners;
	private final Object listenersLock = new Object();
	
	RuaProxyConnectionListener()
	{
		connectionListeners = new ArrayList< RuaConnectionListener >();
	}
	
	void addConnectionListener( RuaConnectionListener listener )
	{
		logger.debug( "RuaProxyConnectionListener::addConnectionListener - require lock" );
		synchronized( listenersLock )
		{
			logger.debug( "RuaProxyConnectionListener::addConnectionListener - lock acquired" );
			connectionListeners.add( listener );
		}
	}
	
	void removeConnectionListener( RuaConnectionListener listener )
	{
		logger.debug( "RuaProxyConnectionListener::removeConnectionListener - require lock" );
		synchronized( listenersLock )
		{
			logger.debug( "RuaProxyConnectionListener::removeConnectionListener - lock acquired" );
			connectionListeners.remove( listener );
		}
	}

	@Override
	public void onDeviceConnect( RuaDeviceInformation deviceConnection )
	{
		logger.info( "RuaProxyConnectionListener: onDeviceConnect" );
		// Converted before the lock is taken, once per event, and the same attributes object goes
		// to every listener.
		final ECLCardReaderAttributes deviceAttributes = RuaDeviceInformationToCardReaderAttributes.convert( deviceConnection );
		final List< RuaConnectionListener > listenersCopy;
		logger.debug( "RuaProxyConnectionListener::onDeviceConnect - require lock" );
		synchronized( listenersLock )
		{
			logger.debug( "RuaProxyConnectionListener::onDeviceConnect - lock acquired" );
			// Listeners added after this copy miss the current event.
			listenersCopy = new ArrayList< RuaConnectionListener > ( connectionListeners );
		}
		for( RuaConnectionListener listener : listenersCopy )
		{
			listener.onDeviceConnect( deviceAttributes );
		}
	}

	@Override
	public void onDeviceConnectFailure( RuaWrapperError error )
	{
		logger.info( "RuaProxyConnectionListener: onDeviceConnectFailure - error = {}", error.getCode() );
		final List< RuaConnectionListener> listenersCopy;
		logger.debug( "RuaProxyConnectionListener::onDeviceConnectFailure - require lock" );
		synchronized( listenersLock )
		{
			logger.debug( "RuaProxyConnectionListener::onDeviceConnectFailure - lock acquired" );
			listenersCopy = new ArrayList< RuaConnectionListener > ( connectionListeners );
		}
		for( RuaConnectionListener listener : listenersCopy )
		{
			// Unlike onDeviceConnect, the conversion runs inside the loop, once per listener.
			listener.onDeviceConnectFailure( RuaWrapperErrorToCommerceError.convert( error ) );
		}
	}

	@Override
	public void onDeviceDisconnect()
	{
		logger.info( "RuaProxyConnectionListener: onDeviceDisconnect" );
		final List< RuaConnectionListener > listenersCopy;
		logger.debug( "RuaProxyConnectionListener::onDeviceDisconnect - require lock" );
		synchronized( listenersLock )
		{
			logger.debug( "RuaProxyConnectionListener::onDeviceDisconnect - lock acquired" );
			listenersCopy = new ArrayList< RuaConnectionListener > ( connectionListeners );
		}
		for( RuaConnectionListener listener : listenersCopy )
		{
			// The disconnect event has no data, so listeners get a bare onDisconnect call.
			listener.onDisconnect();
		}
	}

}
