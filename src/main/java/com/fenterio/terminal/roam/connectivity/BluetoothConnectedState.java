package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Entered once the Bluetooth link is up. It stays until a Bluetooth disconnect, a disconnect
 * request or a request to connect elsewhere.
 */
public class BluetoothConnectedState extends BaseConnectivityState {

    private final static CommerceLogger logger = CommerceLogger.getLogger(BluetoothConnectedState.class);

    private volatile boolean stopped;

    private int pollId;

    /**
     * Clears the stored information first so that polling and onEnter never reuse data from the
     * previous device. Both listener paths post to the handler, so the holder, the configuration
     * and the connect notice are all updated on one thread.
     */
    private void retrieveDeviceInformation(final RuaConnectivityHelper helper, final String forDeviceName) {
        // Clear existing device information
        DeviceInformationHolder.getInstance().setDeviceInformation(null);
        RuaDeviceInformationFactory.getDeviceInformation(true,
                helper,
                new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
                    @Override
                    public void ruaDeviceInformationRetrievalFailed(RuaWrapperError error) {
                        // Notify on the handler thread instead of the roam wrapper thread.
                        helper.getHandler().post(() -> {
                            pollId++;
                            helper.notifyConnectFailure(error);
                        });
                    }

                    @Override
                    public void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation ruaDeviceInformation) {
                        helper.getHandler().post(() -> {
                            if (stopped) {
                                return;
                            }
                            // The name is overwritten with the friendly name when known, so later
                            // case-insensitive comparisons match what callers pass in.
                            if (forDeviceName != null) {
                                ruaDeviceInformation.setDeviceName(forDeviceName);
                            }
                            DeviceInformationHolder.getInstance()
                                    .setDeviceInformation(ruaDeviceInformation);
                            helper.getRoamConfiguration().onConnected(ruaDeviceInformation);
                            helper.notifyDeviceConnect(ruaDeviceInformation);
                        });
                    }
                }, helper.getDeviceManager());
    }

    /**
     * Polls every 500 ms until the holder is filled. Starting at 1, the checks for retries 1 to 20
     * run before retry 21 reports failure, which gives about 10 seconds. Polling stops here, when
     * retrieval fails or when the state is left; the connect notice comes from the retrieval
     * success path.
     */
    private void waitForDeviceInformation(final RuaConnectivityHelper helper, final int retries) {

        if (retries > 20) {
            logger.error("BluetoothConnectedState::waitForDeviceInformationToBeRetrieved - exceeded retries");
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }
        final int id = pollId;
        helper.getHandler().postDelayed(() -> {
            if (stopped || id != pollId) {
                return;
            }
            if (DeviceInformationHolder.getInstance().getDeviceInformation() == null) {
                waitForDeviceInformation(helper, retries + 1);
            }
        }, 500);
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // The state switches before stopping, so the disconnect callback that stopping raises is
        // handled by the new state.
        helper.setState(new DisconnectingThenAudioConnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {

        // While switching, only the new device is selected. Its connect callback then reaches
        // onConnect, which fetches the information.
        if (helper.getRoamConfiguration().isFirmwareRebooting()) {
            // Device has changed
            RuaConnectivityHelper.SET_DEVICE_RESULT setResult = helper.setDevice(deviceName);
            if (setResult != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
                helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            }
            return;
        }

        final RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (deviceInformation == null) {
            // We don't have the device information retrieved yet. This is not synchronous
            // since it is retrieved from a different thread.
            // Let's wait for it to be set
            waitForDeviceInformation(helper, 1);
        } else {
            // Names compare without regard to case. A match is reported as connected again without
            // touching the link.
            if (deviceInformation.getDeviceName().equalsIgnoreCase(deviceName)) {
                helper.notifyDeviceConnect(DeviceInformationHolder.getInstance().getDeviceInformation());
            } else {
                // Device has changed
                helper.setState(new DisconnectingThenBluetoothConnectingState());
                helper.stopActiveDevice();
            }
        }
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.setState(new DisconnectingThenUsbConnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.setState(new BluetoothDisconnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // This will return no results
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {

        // Only a device switch needs fresh information here; onEnter already reused or fetched it
        // otherwise.
        if (helper.getRoamConfiguration().isFirmwareRebooting()) {
            retrieveDeviceInformation(helper,helper.getActiveDeviceFriendlyName());
        }
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Audio and USB disconnects arrive here too and are ignored.
        if (connectivityType != ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            return;
        }
        helper.setState(new DisconnectedState());
    }

    /**
     * Every way out of this state passes here, so a late retrieval or a pending poll finds it left.
     */
    @Override
    public void onExit(RuaConnectivityHelper helper) {
        stopped = true;
    }

    @Override
    public void onEnter(RuaConnectivityHelper helper) {
        stopped = false;
        // Reuse the stored device information if it belongs to the active device,
        // otherwise retrieve it again
        final RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        final String deviceName = helper.getActiveDeviceFriendlyName();

        // A null friendly name accepts whatever information is stored.
        if (deviceInformation != null &&
                (deviceName == null || deviceInformation.getDeviceName().equalsIgnoreCase(deviceName))) {
            // Already connected to this one
            helper.getRoamConfiguration().onConnected(deviceInformation);
            helper.notifyDeviceConnect(deviceInformation);
        } else {
            retrieveDeviceInformation(helper,deviceName);
        }
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        // Errors of every connectivity type go to the configuration, and the state does not
        // change.
        helper.getRoamConfiguration().onConnectivityError();
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener rlister) {
        rlister.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
    }
}
