package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Connected-over-USB state. Device information is fetched on entry. Any request for a different
 * device or transport first moves to a disconnecting state and then stops the active device.
 */
public class UsbConnectedState
    extends BaseConnectivityState
{
  /**
   * Our local logger instance.
   */
  private static final CommerceLogger LOG = CommerceLogger.getLogger(UsbConnectedState.class);

  /**
   * Set once retrieval has failed and this state has been left, so polling stops.
   */
  private boolean retrievalFailed;

  /**
   * Polls the shared holder every 500 ms. Started with 1, it allows 20 delayed checks, about 10
   * seconds, before reporting DeviceNotConnected. Once information appears the polling just stops;
   * the connect notification comes from the retrieval listener set up in onEnter.
   */
  private void waitForDeviceInformation(final RuaConnectivityHelper connectivityHelper, final int nbrRetries)
  {
    if (nbrRetries > 20) {
      LOG.error("BluetoothConnectedState::waitForDeviceInformationToBeRetrieved - exceeded retries");
      connectivityHelper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
    }
    else {
      connectivityHelper.getHandler().postDelayed(() ->
      {
        // keep waiting while the device information has not been retrieved yet
        if (!retrievalFailed && DeviceInformationHolder.getInstance().getDeviceInformation() == null) {
          waitForDeviceInformation(connectivityHelper, nbrRetries + 1);
        }
      }, 500);
    }
  }

  @Override
  public void connectToAudioDevice(final RuaConnectivityHelper connectivityHelper)
  {
    // The next state is set before the device is stopped, so a disconnect reported during the stop
    // reaches the new state rather than this one.
    connectivityHelper.setState(new DisconnectingThenAudioConnectingState());
    connectivityHelper.stopActiveDevice();
  }

  @Override
  public void connectToBluetoothDevice(final RuaConnectivityHelper connectivityHelper, final String macAddress)
  {
    connectivityHelper.setState(new DisconnectingThenBluetoothConnectingState());
    connectivityHelper.stopActiveDevice();
  }

  @Override
  public void connectToUsbDevice(final RuaConnectivityHelper connectivityHelper, final String deviceFriendlyName)
  {
    // onEnter clears the holder while retrieval runs, so null here means retrieval has not
    // finished yet.
    RuaDeviceInformation usbDeviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
    if (usbDeviceInformation == null) {
      // the information may still be being retrieved into the holder
      // in onEnter, wait a bit and see if the deviceInformation is present yet
      waitForDeviceInformation(connectivityHelper, 1);
    }
    else {
      // if the requested device is already connected, notify of existing connection and remain connected
      if (usbDeviceInformation.getDeviceName().equalsIgnoreCase(deviceFriendlyName)) {
        // Names are matched ignoring case against the friendly name stored when the information
        // was retrieved.
        connectivityHelper.notifyDeviceConnect(DeviceInformationHolder.getInstance().getDeviceInformation());
      }
      else {
        // disconnect before connecting to the new device
        connectivityHelper.setState(new DisconnectingThenUsbConnectingState());
        // Same order as above: the new state is set first, then the device is stopped.
        connectivityHelper.stopActiveDevice();
      }
    }
  }

  @Override
  public void disconnect(final RuaConnectivityHelper connectivityHelper)
  {
    connectivityHelper.setState(new UsbDisconnectingState());
    connectivityHelper.stopActiveDevice();
  }

  @Override
  public void findPairableDevices(final RuaConnectivityHelper connectivityHelper, final RuaDeviceFindListener listener)
  {
    // can't find anything while connected
    listener.ruaDeviceSearchDone();
  }

  /**
   * Disconnects of other connectivity types are ignored, so they cannot end this USB connection.
   */
  @Override
  public void onDisconnect(final RuaConnectivityHelper connectivityHelper,
                           final ConnectivitySettings.ConnectivityType connectivityType)
  {
    // only can an USB device disconnect while in this state
    if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
      connectivityHelper.setState(new DisconnectedState());
    }
  }

  @Override
  public void onEnter(final RuaConnectivityHelper connectivityHelper)
  {
    RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();

    // if the audio device information is already present, reuse it without retrieving it again
    if (deviceInformation != null && deviceInformation.getDeviceName().equalsIgnoreCase("RP457c Audio")) {
      // The configuration is updated before listeners are notified, so they see the current
      // device.
      connectivityHelper.getRoamConfiguration().onConnected(deviceInformation);
      connectivityHelper.notifyDeviceConnect(deviceInformation);
    }
    else {
      // clear the holder so that the retrieval logic below will actually retrieve info and notify
      DeviceInformationHolder.getInstance().setDeviceInformation(null);
      // Both callbacks post to the handler, so state changes and notifications run on the
      // handler's thread rather than the retrieval thread.
      RuaDeviceInformationFactory.RuaDeviceInformationListener retrieveListener =
          new RuaDeviceInformationFactory.RuaDeviceInformationListener()
      {
        @Override
        public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError failureError) {
            connectivityHelper.getHandler()
                              .post(() -> {
                                retrievalFailed = true;
                                connectivityHelper.notifyConnectFailure(failureError);
                                // disconnect since connection is not useful now
                                connectivityHelper.setState(new DisconnectedState());
                              });
        }

        @Override
        public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation deviceInformation)
        {
            connectivityHelper.getHandler()
                              .post(() -> {
                                // The retrieved name is replaced with the active friendly name
                                // before it is stored, so connectToUsbDevice compares against the
                                // name the caller asked for.
                                deviceInformation.setDeviceName(connectivityHelper.getActiveDeviceFriendlyName());
                                DeviceInformationHolder.getInstance().setDeviceInformation(deviceInformation);
                                connectivityHelper.getRoamConfiguration().onConnected(deviceInformation);
                                connectivityHelper.notifyDeviceConnect(deviceInformation);
                              });

        }
      };
      RuaDeviceInformationFactory.getDeviceInformation(false, connectivityHelper, retrieveListener, connectivityHelper.getDeviceManager());
    }
  }

  @Override
  public void pair(final RuaConnectivityHelper connectivityHelper, final RuaDevicePairingListener pairingListener)
  {
    // Pairing is not offered in this state, so the listener always gets DeviceFailedToPair.
    pairingListener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
  }
}
