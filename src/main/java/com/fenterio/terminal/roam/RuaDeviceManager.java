/*
 * Owns the reader library's DeviceManager for one Android context. It tracks which Device is
 * active, over which connectivity, and whether the manager has been initialized with a status
 * handler. The expected order is initialize(context) to create the static instance, then
 * activateDevice or activateAudioDevice to select hardware, then initializeActiveManager to start
 * the library. releaseDeviceManager undoes this and waits up to about 18 seconds for a disconnect
 * event. resetState returns the object to audio connectivity, with no device and not initialized.
 * The manager also supplies the LED pairing callback used for MOBY5500 initialization.
 */
package com.fenterio.terminal.roam;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.connectivity.DeviceConnectionStatusHandler;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.connectivity.RuaDeviceLedPairingListener;
import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

public class RuaDeviceManager
{
  public static final CommerceLogger logger = CommerceLogger.getLogger(RuaDeviceManager.class);
  
  /**
   * Null until initialize(Context) runs; each call to initialize replaces the previous instance
   * with a new one.
   */
  public static RuaDeviceManager instance = null;

  public final Context context;
  
  public Device device = null;
  
  public DeviceManager deviceManager;
  
  public LedPairingCallback ledPairingCallback;
  
  public RuaDeviceStatusHandler statusHandler = null;
  
  /**
   * Defaults to AUDIO and is set back to AUDIO by resetState; activateDevice sets it from the
   * activated device's connection type.
   */
  public ConnectivityType connectivityType = ConnectivityType.AUDIO;
  
  /**
   * True only from a successful initializeManager until the next release, resetState or
   * configureAudioHelper; both release methods return early when it is false.
   */
  public boolean initialized = false;

  public RuaDeviceLedPairingListener ledPairingListener;
  
  public RuaDeviceManager(final Context pContext)
  {
    context = pContext;
    
    // Runs before the callback and the library manager exist, so a new manager starts in AUDIO
    // mode with no device.
    resetState();
    
    ledPairingCallback = new DeviceLedPairingCallback(this);
	// The manager starts as the RP450c type; updateDeviceManager can later swap it for another
	// type.
	deviceManager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP450c);
  }
  
  public static RuaDeviceManager getInstance()
  {
    return instance;
  }
  
  public Device getDevice()
  {
    return device;
  }
  
  public DeviceManager getDeviceManager()
  {
    return this.deviceManager;
  }
  
  public DeviceType getDeviceType()
  {
    return deviceManager.getType();
  }
  
  public boolean isAudio()
  {
    return connectivityType == ConnectivityType.AUDIO;
  }
  
  public boolean isBluetooth()
  {
    return connectivityType == ConnectivityType.BLUETOOTH;
  }

  public boolean isUsb()
  {
    return connectivityType == ConnectivityType.USB;
  }
  
  /**
   * Returns at once unless initialized. It clears the flag first, so a nested or repeated call
   * does nothing. Next it registers a temporary listener, releases the library manager and resets
   * state. Finally it polls every 100 ms until the listener reports a disconnect or 180 polls
   * pass.
   */
  public final void releaseDeviceManager()
  {
    if (initialized)
    {
        logger.info("[releaseDeviceManager] Starting to release device manager.");
        
        initialized = false;

        // An AtomicBoolean lets the anonymous listener set a flag that this method polls, and
        // makes the change visible across threads; a plain local could not be assigned from inside it.
        final AtomicBoolean cardReaderDisconnected = new AtomicBoolean(false);
        
        // The listener removes itself on whichever connection event comes first; only a disconnect
        // ends the wait loop early.
        DeviceConnectionStatusHandler releaseManagerHandler = new DeviceConnectionStatusHandler()
        {
          @Override
          public void onError(final String pErrorMessage, final ConnectivityType pConnectivityType)
          {
            // Remove callback on error
            getStatusHandler(RuaDeviceManager.this).removeRuaWrapperConnectionListener(this);
          }

          @Override
          public void onDisconnected(final ConnectivityType pConnectivityType)
          {
            getStatusHandler(RuaDeviceManager.this).removeRuaWrapperConnectionListener(this);
            // disconnected callback received, unblock releaseDeviceManager
            cardReaderDisconnected.set(true);
          }

          @Override
          public void onConnected(final ConnectivityType pConnectivityType)
          {
            // Remove callback once we get connected
            getStatusHandler(RuaDeviceManager.this).removeRuaWrapperConnectionListener(this);
          }
        };

        // try to block while waiting for disconnect callback
        statusHandler.addRuaWrapperConnectionListener(releaseManagerHandler);

        // The listener is registered before this call so that a disconnect raised during release
        // is still seen.
        deviceManager.release();

        // State is reset before waiting, so device is already null and connectivity is AUDIO while
        // the loop runs.
        resetState();

        // 180 polls of 100 ms cap the wait at about 18 s; when no disconnect arrives the method
        // still returns normally.
        for(int waitForDisconnectAttempts = 0; waitForDisconnectAttempts < 180; waitForDisconnectAttempts++){
           try {
             Thread.currentThread().sleep(100);
           } catch (InterruptedException ignore) {

           }
           // break out of wait loop when disconnected callback is received.
           if(cardReaderDisconnected.get()) {
             break;
           }
         }

        // Removes the listener in case no event arrived to make it remove itself; if it already
        // removed itself this is a second removal.
        statusHandler.removeRuaWrapperConnectionListener(releaseManagerHandler);


    }
  }
  
  /**
   * Same flag check, release and reset as releaseDeviceManager, but it registers no listener and
   * does not wait for a disconnect event.
   */
  public void releaseAfterDisconnect()
  {
    if (initialized)
    {
      logger.debug("RuaDeviceManager:: releaseDeviceManagerAfterDisconnected");
      
      initialized = false;
      
      deviceManager.release();
      
      resetState();
    }
  }
  
  public final void resetState()
  {
    initialized = false;
    connectivityType = ConnectivityType.AUDIO;
    device = null;
  }
  
  public static void initialize(Context context)
  {
    instance = new RuaDeviceManager(context);
  }
  
  /**
   * Any null device, any null name or a differing connection type counts as different. Otherwise
   * names are compared ignoring case, so "Reader A" and "reader a" are the same device.
   */
  public final boolean isDifferentDevice(final Device pDevice)
  {
    if (device == null || pDevice == null)
    {
      return true;
    }
    
    if (pDevice.getConnectionType() != device.getConnectionType())
    {
      return true;
    }
    
    if (pDevice.getName() == null || device.getName() == null)
    {
      return true;
    }
    
    return !pDevice.getName().equalsIgnoreCase(device.getName());
  }
  
  /**
   * Fetches a new library manager only when the type changes, and returns whether it did.
   */
  public boolean updateDeviceManager(DeviceType pToType)
  {
    if (getDeviceType() != pToType)
    {
      logger.debug("RuaDeviceManager:: updating device manager to: {}", pToType);
      
      deviceManager = RoamReaderUnifiedAPI.getDeviceManager(pToType);
      
      return true;
    }
    
    return false;
  }
  
  // Releases the active manager and activates the audio jack device.
  public boolean activateAudioDevice()
  {
    logger.info("RuaDeviceManager:: activateAudioDevice");
    
    // Releasing first means the audio device is activated on a manager that is not initialized;
    // initializeManager must run afterwards.
    releaseDeviceManager();
    
    // The device takes its type from the current manager, so an earlier updateDeviceManager
    // decides which reader type is activated.
    Device audioDevice = new Device(getDeviceType(), CommunicationType.AudioJack, "RP457c Audio", "RP457c Audio");

    boolean didActivate = deviceManager.getConfigurationManager().activateDevice(audioDevice);
    
    if(!didActivate)
    {
      logger.error("RuaDeviceManager:: activateDevice for audio failed");
      
      return false;
    }
    
    // Set only on success; on failure connectivityType is left as release or the caller left it.
    connectivityType = ConnectivityType.AUDIO;

    return true;
  }
  
  public void disconnect()
  {
    logger.info("RuaDeviceManager:: disconnect");
    
    // releaseDeviceManager also returns early when the manager is not initialized, so this only
    // guards against a null manager.
    if (deviceManager != null)
    {
      releaseDeviceManager(); 
    }
  }
  
  public boolean activateDevice(final Device pDevice)
  {
    logger.info("[activateDevice] Activating device [{}]", pDevice.getName());

    // Reactivating the same device, by connection type and case-insensitive name, skips the
    // release and keeps the manager initialized.
    if (isDifferentDevice(pDevice))
    {
      logger.info("[activateDevice] Releasing active device manager.");
      releaseDeviceManager();
    }

    boolean didActivate = deviceManager.getConfigurationManager().activateDevice(pDevice);

    if (!didActivate)
    {
      logger.error("[activateDevice] Failed to activate device [{}]",
            pDevice.getName());
      
      // On failure the active device is cleared but connectivityType is not touched.
      device = null;
      return false;

    }
    
    logger.info("[activateDevice] Successfully activated device [{}]",
          pDevice.getName());
    
    device = pDevice;
    // Connectivity is derived from the device's communication type, so isAudio, isBluetooth and
    // isUsb follow the last successful activation.
    connectivityType = RuaConnectivityHelper.convertFromRuaCommunicationType(pDevice.getConnectionType());
    
    return true;
  }
  
  public boolean initializeActiveManager(RuaDeviceStatusHandler pStatusHandler)
  {
    logger.debug("RuaDeviceManager:: initializeActiveManager");
    
    return initializeManager(pStatusHandler, true);
  }
  
  /**
   * MOBY5500 uses the initialize overload that takes the LED pairing callback; other types use the
   * plain one. A false result returns false without storing the handler. An
   * IllegalArgumentException causes at most one retry: the call recurses with pAttemptRetry false,
   * so a second exception returns false.
   */
  public final boolean initializeManager(RuaDeviceStatusHandler pStatusHandler, boolean pAttemptRetry)
  {
    if (initialized)
    {
      logger.debug("RuaDeviceManager:: initializing without releasing");
    }

    try
    {
      boolean didInitialize = false;
      
      // for moby5500, use the overload initialize method
      if (getDeviceType() == DeviceType.MOBY5500)
      {
        didInitialize = deviceManager.initialize(context, Boolean.TRUE, pStatusHandler, ledPairingCallback);
      }
      else
      {
        didInitialize = deviceManager.initialize(context, pStatusHandler);
      }

      if (!didInitialize)
      {
        logger.error("RuaDeviceManager:: initialize failed");
        return false;
      }
    }
    catch(IllegalArgumentException pEx)
    {
      if (!pAttemptRetry)
      {
        logger.error("RuaDeviceManager:: initialize exception but no retries left", pEx.getMessage());
        return false;
      }

      logger.error("RuaDeviceManager:: retrying because initialize exception {}", pEx.getMessage());

      // reactivate the device before the single retry
      if (isAudio())
      {
        activateAudioDevice();
      }
      else
      {
        // Captured first because releaseDeviceManager resets state, which would set device to null
        // before activateDevice is called.
        final Device previousDevice = device;
        releaseDeviceManager();
        activateDevice(previousDevice);
      }

      return initializeManager(pStatusHandler, false);
    }

    // Stored only on success; releaseDeviceManager relies on statusHandler being set whenever
    // initialized is true.
    statusHandler = pStatusHandler;
    initialized = true;
    
    return true;
  }

  /**
   * Applies only in audio mode. It clears initialized without releasing the library manager, so a
   * later releaseDeviceManager returns early, and then lets the helper set up the audio device.
   */
  public void configureAudioHelper(RuaConnectivityHelper pConnectivityHelper)
  {
    if (!isAudio())
    {
      return;
    }
    
    initialized = false;
    
    pConnectivityHelper.setAudioDevice();
  }

  public void setLedPairingListener(RuaDeviceLedPairingListener ledPairingListener) {
    this.ledPairingListener = ledPairingListener;
  }

  /**
   * Static accessor used by the pairing callback and release listener; returns null until
   * initializeManager succeeds.
   */
  public static RuaDeviceStatusHandler getStatusHandler(RuaDeviceManager manager)
  {
    return manager.statusHandler;
  }

  /**
   * Returns null until setLedPairingListener runs, and DeviceLedPairingCallback calls the result
   * directly.
   */
  public static RuaDeviceLedPairingListener getLedPairingListener(RuaDeviceManager manager)
  {
    return manager.ledPairingListener;
  }
}
