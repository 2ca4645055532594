/*
 * State the connection helper holds while a USB connection is being set up. It reacts to the
 * helper's connect, disconnect and error callbacks and to new requests from callers. A USB connect
 * moves to UsbConnectedState. A USB disconnect or USB error moves to DisconnectedState, and the
 * error is also reported as a connect failure. Callbacks for other connectivity types are ignored.
 * Requests for another device, or to disconnect, first switch to a disconnecting state and then
 * stop the active device.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class UsbConnectingState
    implements ConnectivityState
{
  @Override
  public void cancelFind(final RuaConnectivityHelper context)
  {
    // NOOP
  }

  @Override
  public void connectToAudioDevice(final RuaConnectivityHelper connectivityHelper)
  {
    // The new state is set before the active device is stopped, so any callback that the stop
    // produces is handled by the disconnecting state rather than by this one.
    connectivityHelper.setState(new DisconnectingThenAudioConnectingState());
    connectivityHelper.stopActiveDevice();
  }

  @Override
  public void connectToBluetoothDevice(final RuaConnectivityHelper connectivityHelper, final String macAddress)
  {
    connectivityHelper.setState(new DisconnectingThenBluetoothConnectingState());
    connectivityHelper.stopActiveDevice();
  }

  /**
   * A second USB request is ignored, even for a different name, and the attempt already under way
   * continues.
   */
  @Override
  public void connectToUsbDevice(final RuaConnectivityHelper context, final String deviceFriendlyName)
  {
    // NOOP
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
    // can't find anything while connecting
    listener.ruaDeviceSearchDone();
  }

  @Override
  public void onConnect(final RuaConnectivityHelper connectivityHelper,
                        final ConnectivitySettings.ConnectivityType connectivityType)
  {
    // can only connect to an USB device while in this state
    if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
      connectivityHelper.setState(new UsbConnectedState());
    }
  }

  @Override
  public void onDisconnect(final RuaConnectivityHelper context, final ConnectivitySettings.ConnectivityType connectivityType)
  {
    if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
      context.setState(new DisconnectedState());
    }
  }

  @Override
  public void onEnter(final RuaConnectivityHelper connectivityHelper)
  {
    // NOOP
  }

  /**
   * A USB error abandons the attempt, is reported as a connect failure and returns to
   * disconnected.
   */
  @Override
  public void onError(final RuaConnectivityHelper context,
                      final RuaWrapperError error,
                      final ConnectivitySettings.ConnectivityType connectivityType)
  {
    if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
      context.notifyConnectFailure(error);
      context.setState(new DisconnectedState());
    }
  }

  @Override
  public void onExit(final RuaConnectivityHelper connectivityHelper)
  {
    // NOOP
  }

  @Override
  public void pair(final RuaConnectivityHelper connectivityHelper, final RuaDevicePairingListener pairingListener)
  {
    // Pairing is refused outright while a connection is being set up.
    pairingListener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
  }

  @Override
  public void pairingFinished(final RuaConnectivityHelper context)
  {
    // NOOP
  }

}
