/*
 * Adapts the single built-in MobyTap reader to the DeviceManager interface on top of the Landi
 * command layer. A lazily created singleton owns a LandiCommunicationManager; initialize stores
 * the status handler and adapter and opens the adapter after a delay, and the private connection
 * callback turns open and close events into device status posts. Device search reports one locally
 * connected device at once without scanning. Display requests are encoded by LandiCommandHelper
 * and sent as RuaCommand objects, while VAS, logging, battery and similar requests go through the
 * inherited not-supported path. The ready flag, set by initialize and cleared by release, drives
 * isReady, isInitialized and activateDevice.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommunicationAdapterInterface;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;
import com.valnetia.roamreaderunifiedapi.communicationmanager.RuaCommand;
import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.VasMode;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.utils.LandiCommandHelper;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

public class MobyTapDeviceManager extends LandiReader {
    private static final String TAG = "MobyTapDeviceManager";
    /**
     * Holds the one instance handed out by getInstance; it is created on the first call and reused
     * afterwards, so every caller shares the same handler, adapter and ready state.
     */
    private static DeviceManager instance;
    /**
     * One callback object is passed both to adapter.open in initialize and to adapter.close in
     * release, so open results and close events all arrive at the same MobyTapConnectionCallback.
     */
    private final MobyTapConnectionCallback connectionCallback = new MobyTapConnectionCallback();
    /**
     * Set by the full searchDevices overload and read again by cancelSearch; stays null until a
     * search has run.
     */
    private SearchListener searchListener;
    /**
     * The device reported by the last search, replaced with a new Device object on each
     * searchDevices call and returned by getAvailableDevices.
     */
    private Device device;
    /**
     * Cached by getDisplayControl so repeated calls return the same DisplayControl object.
     */
    private DisplayControl displayControl;
    /**
     * True from initialize until release; this value is also the answer of isReady, isInitialized
     * and activateDevice.
     */
    private boolean ready;

    /**
     * Private so that instances come only from getInstance; the manager is stored in the inherited
     * communicationManager field, which every command sent from this class executes on.
     */
    private MobyTapDeviceManager(BaseCommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Builds the singleton with a new LandiCommunicationManager on first use and returns it
     * unchanged on later calls; the declared type is DeviceManager, so callers see only that
     * interface.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new MobyTapDeviceManager(new LandiCommunicationManager());
        }

        return instance;
    }

    /**
     * Together with the four flags below, this describes the reader as reached only locally: NFC
     * is reported as supported, while audio jack, Bluetooth, RKI and USB are not.
     */
    @Override
    protected boolean supportsAudioJackInterface() {
        return false;
    }

    @Override
    protected boolean supportsBluetoothInterface() {
        return false;
    }

    @Override
    protected boolean supportsNFC() {
        return true;
    }

    @Override
    protected boolean supportsRKI() {
        return false;
    }

    @Override
    protected boolean supportsUSBInterface() {
        return false;
    }

    /**
     * The working initialize overload: it records the handler, adapter and context, then returns
     * the parent's initialize result straight away without waiting for the adapter to open.
     */
    @Override
    public boolean initialize(@NonNull Context context, @NonNull DeviceStatusHandler currentDeviceStatusHandler, @NonNull CommunicationAdapterInterface adapter) {
        // ready becomes true here, before the adapter has opened; the open result arrives later
        // through connectionCallback as a device status post.
        ready = true;
        this.currentDeviceStatusHandler = currentDeviceStatusHandler;
        communicationManager.setCommunicationAdapter(adapter);
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so this overload must be
        // called from a thread that has one, such as the main thread; adapter.open runs on that
        // thread 500 ms after this call, after super.initialize has already returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.open(null, connectionCallback);
            }
        }, 500);

        return super.initialize(context);
    }

    /**
     * Only the overload that takes a CommunicationAdapterInterface sets up this reader; this one
     * and the four below return false and change no state, so ready keeps its earlier value.
     */
    @Override
    public boolean initialize(@NonNull Context context, @NonNull Boolean scan, @NonNull DeviceStatusHandler currentDeviceStatusHandler, @NonNull LedPairingCallback callback){ return false;}

    @Override
    public boolean initialize(@NonNull Context context, boolean scan, @NonNull DeviceStatusHandler currentDeviceStatusHandler){ return false;}

    @Override
    public boolean initialize(@NonNull Context context, boolean scan, int baudRate, @NonNull DeviceStatusHandler currentDeviceStatusHandler){ return false;}

    @Override
    public boolean initialize(@NonNull Context context, @NonNull DeviceStatusHandler currentDeviceStatusHandler, @NonNull CalibrationParameters calibrationParameters){ return false;}

    @Override
    public boolean initialize(@NonNull Context context, @NonNull DeviceStatusHandler currentDeviceStatusHandler){ return false;}

    /**
     * Clears ready first, then closes and drops the adapter; a second call finds no adapter and
     * only clears ready again. The result is true in both cases.
     */
    @Override
    public boolean release() {
        ready = false;
        if (communicationManager.getCommunicationAdapter() != null) {
            // Closing with connectionCallback leads to its onClose, which posts a disconnected
            // status and then clears currentDeviceStatusHandler.
            communicationManager.getCommunicationAdapter().close("", connectionCallback);
            communicationManager.setCommunicationAdapter(null);
        }
        return true;
    }

    /**
     * Like the other VAS, log, battery, beep and reset requests in this class, this only passes
     * the matching Command and the caller's handler to sendCommandNotSupportedError; nothing is
     * sent through communicationManager.
     */
    @Override
    public void addVasMerchant(@NonNull VasMode vasMode, @NonNull String merchantId, @NonNull String merchantName, @NonNull String merchantData,
                               @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.AddVasMerchant, deviceResponseHandler);
    }

    /**
     * Relies on searchDevices having stored a listener; it reports discovery as complete again to
     * that same listener.
     */
    @Override
    public void cancelSearch() {
        searchListener.onDiscoveryComplete();
    }

    @Override
    public void clearVasMerchants(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.ClearVasMerchants, deviceResponseHandler);
    }

    @Override
    public void deleteLog(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.DeleteLog, deviceResponseHandler);
    }

    @Override
    public void enableVasMode(@NonNull VasMode vasMode, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.EnableVasMode, deviceResponseHandler);
    }

    @Override
    public void enableVasModeForMerchant(@NonNull VasMode vasMode, @NonNull String merchantId, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.EnableVasModeForMerchant, deviceResponseHandler);
    }

    @Override
    public void enableVasPlseState(@NonNull Boolean enable, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.EnableVasPlseState, deviceResponseHandler);
    }

    @Override
    public void generateBeep(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.GenerateBeep, deviceResponseHandler);
    }

    @Override
    public CommunicationType getActiveCommunicationType() {
        // Local matches the communication type given to the Device built in searchDevices.
        return CommunicationType.Local;
    }

    @Override
    public List<Device> getAvailableDevices() {
        // Copies into an ArrayList so callers get a list they can modify; before any search,
        // device is null and the list holds a single null entry.
        return new ArrayList<Device>(Collections.singletonList(device));
    }

    @Override
    public void getBatteryLevelWithChargingStatus(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.BatteryInfoWithChargingStatus, deviceResponseHandler);
    }

    @Override
    public void getBatteryStatus(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.BatteryInfo, deviceResponseHandler);
    }

    @Override
    @Nullable
    public KeyPadControl getKeypadControl() {
        // Delegates to the parent's getNotSupportedKeyPadControl, so no keypad command is built in
        // this class.
        return getNotSupportedKeyPadControl();
    }

    @Override
    @Nullable
    public DisplayControl getDisplayControl() {
        // The anonymous DisplayControl is created once and cached. Every method in it either sends
        // a RuaCommand with a LandiCommandHelper payload and mTimeout on communicationManager,
        // wrapping the caller's handler in a CommandResponseCallback, or fails validation and
        // posts an error map instead.
        if (displayControl == null) {
            displayControl = new DisplayControl() {
                @Override
                public void clearDisplay(@NonNull DeviceResponseHandler deviceResponseHandler) {
                    new RuaCommand(Command.ClearDisplay, LandiCommandHelper.getClearDisplayCommand(), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void writeText(@NonNull Integer line,
                                      @NonNull Integer xLocation,
                                      @NonNull DisplayTextCharset displayCharset,
                                      @NonNull String text,
                                      @NonNull DeviceResponseHandler deviceResponseHandler) {
                    // The null checks cover callers that ignore the @NonNull hints, and the EMVL9
                    // charset is rejected for plain text. Any of these failures posts
                    // Command.DisplayText with ResponseCode.Error and ErrorCode.InvalidParameters
                    // through postResponseOnUiThread, and no command is sent.
                    if (line == null || xLocation == null || displayCharset == DisplayTextCharset.EMVL9) {
                        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                        response.put(Parameter.Command, Command.DisplayText);
                        response.put(Parameter.ResponseCode, ResponseCode.Error);
                        response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                        postResponseOnUiThread(deviceResponseHandler, response);
                        return;
                    }
                    new RuaCommand(Command.DisplayText, LandiCommandHelper
                            .getWriteTextCommand(line, xLocation, displayCharset, text), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void writeTextUsingCodeTable(@NonNull Integer line, @NonNull Integer xLocation,
                                                    @NonNull DisplayTextCharset unicodeCharset,
                                                    @NonNull String text, @NonNull DeviceResponseHandler deviceResponseHandler) {
                    // Same validation as writeText, and failures are also reported under
                    // Command.DisplayText rather than a separate code-table command.
                    if (line == null || xLocation == null || unicodeCharset == DisplayTextCharset.EMVL9) {
                        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                        response.put(Parameter.Command, Command.DisplayText);
                        response.put(Parameter.ResponseCode, ResponseCode.Error);
                        response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                        postResponseOnUiThread(deviceResponseHandler, response);
                        return;
                    }
                    new RuaCommand(Command.DisplayText, LandiCommandHelper.getWriteTextUsingCodeTableCommand(line,
                            xLocation, unicodeCharset, text), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void changeBackgroundColor(int red, int green, int blue, @NonNull DeviceResponseHandler deviceResponseHandler) {
                    // The red, green and blue values go to LandiCommandHelper unchecked; unlike
                    // the text methods there is no local range check here.
                    new RuaCommand(Command.ChangeBackgroundColor,
                            LandiCommandHelper.getChangeBackgroundColorCommand(red, green, blue), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void changeBackgroundImage(@NonNull String imageName,
                                                  @NonNull DeviceResponseHandler deviceResponseHandler) {
                    // A null image name is reported as InvalidParameters under
                    // Command.ChangeBackgroundImage without reaching the device.
                    if (imageName == null) {
                        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                        response.put(Parameter.Command, Command.ChangeBackgroundImage);
                        response.put(Parameter.ResponseCode, ResponseCode.Error);
                        response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                        postResponseOnUiThread(deviceResponseHandler, response);
                        return;
                    }
                    new RuaCommand(Command.ChangeBackgroundImage, LandiCommandHelper
                            .getChangeBackgroundImageCommand(imageName), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void enableBackLight(boolean enable, @NonNull DeviceResponseHandler deviceResponseHandler) {
                    new RuaCommand(Command.EnableBacklight, LandiCommandHelper
                            .getEnableBacklightCommand(enable), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void returnToHomeScreen(@NonNull DeviceResponseHandler deviceResponseHandler) {
                    new RuaCommand(Command.ReturnToHomeScreen, LandiCommandHelper
                            .getReturnToHomeScreenCommand(), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void setBacklightControl(Boolean value, Byte brightness, DeviceResponseHandler deviceResponseHandler) {
                    // brightness is unboxed here, so the accepted range is 1 through 100
                    // inclusive: 0 or any negative byte is rejected, 100 is sent, and 101 through
                    // 127 are rejected. The value flag is not checked before it is passed to the
                    // command helper.
                    if ((brightness < 1) || (brightness > 100)) {
                        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                        response.put(Parameter.Command, Command.SetBacklightControl);
                        response.put(Parameter.ResponseCode, ResponseCode.Error);
                        response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                        postResponseOnUiThread(deviceResponseHandler, response);
                        return;
                    }
                    new RuaCommand(Command.SetBacklightControl,
                            LandiCommandHelper.getSetBacklightControlCommand(value, brightness), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }

                @Override
                public void showMenuOptions(@NonNull String title, @NonNull List<String> menuOptions,
                                            @NonNull DisplayTextCharset charset, @NonNull DeviceResponseHandler deviceResponseHandler) {
                    // An empty option list is rejected as InvalidParameters under
                    // Command.CustomMenuSelection; a list with one or more entries is sent with
                    // its title and charset.
                    if (menuOptions.size() == 0) {
                        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                        response.put(Parameter.Command, Command.CustomMenuSelection);
                        response.put(Parameter.ResponseCode, ResponseCode.Error);
                        response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                        postResponseOnUiThread(deviceResponseHandler, response);
                        return;
                    }
                    new RuaCommand(Command.CustomMenuSelection, LandiCommandHelper
                            .getCustomMenuSelectionCommand(title, menuOptions, charset), mTimeout)
                            .execute(communicationManager, new CommandResponseCallback(deviceResponseHandler));
                }
            };
        }
        return displayControl;
    }

    @Override
    public DeviceType getType() {
        // Matches the DeviceType used for the device that searchDevices reports.
        return DeviceType.MOBYTAP;
    }

    @Override
    public void getVasDataForMerchant(@NonNull Integer merchantId, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.GetVasDataForMerchant, deviceResponseHandler);
    }

    @Override
    public void getVasErrorMessage(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.GetVasErrorMessage, deviceResponseHandler);
    }

    @Override
    public void getVasExchangedMessageLog(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.GetVasExchangedMessageLog, deviceResponseHandler);
    }

    @Override
    public void getVasMerchantCount(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.GetVasMerchantCount, deviceResponseHandler);
    }

    @Override
    public void getVasVersion(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.GetVasVersion, deviceResponseHandler);
    }

    @Override
    protected boolean isInitialized() {
        // Both this and isReady return the same flag, so they always agree.
        return ready;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void resetDevice(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.ResetDevice, deviceResponseHandler);
    }

    @Override
    public void resetLog(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.ResetLog, deviceResponseHandler);
    }

    @Override
    public void retrieveLog(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.RetrieveLog, deviceResponseHandler);
    }

    /**
     * Ignores the BLE, timeout, RSSI and communication-type arguments: each call stores the
     * listener, builds a new MOBY-TAP device and reports discovery and completion synchronously,
     * before this method returns.
     */
    @Override
    public void searchDevices(@NonNull Context context, @NonNull Boolean scanForBleNames, @NonNull Long scanTimeoutInMillis,
                              @Nullable Short bleRssiLimit, @Nullable Short bleRssiVariance,
                              @NonNull List<CommunicationType> limitScanToSpecificCommunicationTypes,
                              @NonNull SearchListener searchListener) {
        this.searchListener = searchListener;
        device = new Device(DeviceType.MOBYTAP, CommunicationType.Local, "MOBY-TAP", "MOBY-TAP");
        searchListener.onDeviceDiscovered(device);
        new DeviceConnectionInfo(device).setCommunicationChannel((short) 4);
        searchListener.onDiscoveryComplete();
    }

    @Override
    @Deprecated
    public void setEnergySaverModeTime(@NonNull Integer seconds, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.EnergySaverModeTime, deviceResponseHandler);
    }

    @Override
    @Deprecated
    public void setShutDownModeTime(@NonNull Integer seconds, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.ShutDownModeTime, deviceResponseHandler);
    }

    @Override
    public void changeSystemLanguage(@NonNull LanguageCode language, @NonNull DeviceResponseHandler deviceResponseHandler) {

    }

    @Override
    public void startCalibration(@NonNull Context context, @NonNull CalibrationListener calibrationListener) {
        // Calibration finishes at once with CalibrationResult.Ignored and a null second argument;
        // the listener is called on the caller's thread.
        calibrationListener.onComplete(CalibrationResult.Ignored, null);
    }

    @Override
    public void stopCalibration(@NonNull Context context) {

    }

    @Override
    public void startLogRecord(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.StartLogRecord, deviceResponseHandler);
    }

    @Override
    public void startVas(@NonNull Integer amount, @NonNull Boolean ignoreEnableState, @NonNull Boolean ignorePlseState, @NonNull Boolean cleanError, @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.StartVas, deviceResponseHandler);
    }

    @Override
    public void stopLogRecord(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.StopLogRecord, deviceResponseHandler);
    }

    @Override
    public void turnOnDeviceViaAudioJack(@NonNull Context context, @NonNull TurnOnDeviceCallback turnOnDeviceCallback) {
        // Reports notSupported right away, in line with supportsAudioJackInterface returning
        // false.
        turnOnDeviceCallback.notSupported();
    }

    @Override
    public void updateRsaOaepPublicKeyDynamically(@NonNull String modulus, @NonNull String exponent, @NonNull String keyId,
                                                  @NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.UpdateRsaOaepPublicKeyDynamically, deviceResponseHandler);
    }

    @Override
    public void waitForMagneticCardSwipe(@NonNull DeviceResponseHandler deviceResponseHandler) {
        sendCommandNotSupportedError(Command.WaitForMagneticCardSwipe, deviceResponseHandler);
    }

    @Override
    public void stopWaitingForMagneticCardSwipe() {

    }

    @Override
    public ConfigurationManager getConfigurationManager() {
        // The singleton itself serves as the configuration manager and, below, as the transaction
        // manager, so all three views share the same state.
        return this;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return this;
    }

    @Override
    public void startLogRecord(Boolean enable, @NonNull DeviceResponseHandler deviceResponseHandler) {
        // The enable argument is not read; this overload reports Command.StartLogRecord exactly as
        // the no-argument variant does.
        sendCommandNotSupportedError(Command.StartLogRecord, deviceResponseHandler);
    }

    @Override
    public void release(@NonNull ReleaseHandler releaseHandler) {
        // release runs synchronously and done is called right after it on the caller's thread; any
        // onClose status from the adapter is delivered separately through connectionCallback.
        release();
        releaseHandler.done();
    }

    @Override
    public void searchDevices(@NonNull Context context, @NonNull Boolean scanForBleNames, @NonNull Long scanTimeoutInMillis, @Nullable Short bleRssiLimit, @Nullable Short bleRssiVariance, @NonNull SearchListener searchListener) {
        // The shorter overloads form a chain down to the full version: the two-argument form
        // passes true for BLE names, the three-argument form 30000 ms, the four-argument form
        // 30000 ms again with zero for both RSSI values, and this one an empty communication-type
        // list.
        searchDevices(context, scanForBleNames, scanTimeoutInMillis, bleRssiLimit, bleRssiVariance, new ArrayList<>(), searchListener);
    }

    @Override
    public void searchDevices(@NonNull Context context, @NonNull Boolean scanForBleNames, @NonNull Long scanTimeoutInMillis, @NonNull SearchListener searchListener) {
        // Forwards 30000 ms in place of the given timeout; since the full overload ignores the
        // timeout, the search result is the same either way.
        searchDevices(context, scanForBleNames, 30000L, (short) 0, (short) 0, searchListener);
    }

    @Override
    public void searchDevices(@NonNull Context context, @NonNull Boolean scanForBleNames, @NonNull SearchListener searchListener) {
        searchDevices(context, scanForBleNames, (long) 30000, searchListener);
    }

    @Override
    public void searchDevices(@NonNull Context context, @NonNull SearchListener searchListener) {
        searchDevices(context, true, searchListener);
    }

    @Override
    public Boolean activateDevice(@NonNull Device device) {
        // The device argument is not examined; activation succeeds exactly when initialize has run
        // and release has not.
        return ready;
    }

    /**
     * Inner class so it can read and clear the outer currentDeviceStatusHandler; each event is
     * logged and then turned into a device status post on the UI thread.
     */
    private class MobyTapConnectionCallback implements ConnectionCallback {

        @Override
        public void onOpenSuccess() {
            LogUtils.write(TAG, "MobyTapConnectionCallback::onOpenSuccess::");
            // Reports the device as connected with no message once the delayed adapter.open
            // succeeds.
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, true, null);
        }

        @Override
        public void onOpenError(DeviceStatus errorStatus) {
            LogUtils.write(TAG, "MobyTapConnectionCallback::onOpenError::");
            // Reports the device as disconnected, using the DeviceStatus text as the message.
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, errorStatus.toString());
        }

        @Override
        public void onClose(String message) {
            LogUtils.write(TAG, "MobyTapConnectionCallback::onClose::");
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, message);
            // The handler is passed to postDeviceStatusOnUiThread before the field is cleared, so
            // this last status still goes to it; after that, status updates need another
            // initialize call to supply a handler.
            currentDeviceStatusHandler = null;
        }
    }
}
