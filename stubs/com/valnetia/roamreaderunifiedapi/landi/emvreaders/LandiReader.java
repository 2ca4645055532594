// Stand-in for the ROAM reader SDK's LandiReader: the base of the reader device managers. It is at once
// the DeviceManager, ConfigurationManager and TransactionManager of a reader and turns their calls into
// commands sent over the reader link (a CommunicationAdapterInterface), answering each handler on the
// UI thread with the reader's response map.
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;
import com.valnetia.roamreaderunifiedapi.communicationmanager.RuaCommand;
import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.VasMode;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LandiReader implements DeviceManager, ConfigurationManager, TransactionManager {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected BaseCommunicationManager communicationManager;
    protected DeviceStatusHandler currentDeviceStatusHandler;
    protected Context context;
    /** Command timeout in seconds. */
    protected int mTimeout = 30;
    /** The response parameters the caller expects, by the DOL command that configures them. */
    protected final Map<Command, List<Parameter>> expectedDols = new EnumMap<>(Command.class);

    protected abstract boolean supportsAudioJackInterface();

    protected abstract boolean supportsBluetoothInterface();

    protected abstract boolean supportsNFC();

    protected abstract boolean supportsRKI();

    protected abstract boolean supportsUSBInterface();

    protected abstract boolean isInitialized();

    /** The base initialization: keeps the context. */
    protected boolean initialize(Context context) {
        this.context = context;
        return context != null;
    }

    protected void postResponseOnUiThread(final DeviceResponseHandler handler, final Map<Parameter, Object> response) {
        uiHandler.post(() -> handler.onResponse(response));
    }

    /** Connected gives onConnected; otherwise a message is an error and no message a plain disconnect. */
    protected void postDeviceStatusOnUiThread(final DeviceStatusHandler handler, final boolean connected, final String message) {
        if (handler == null) {
            return;
        }
        uiHandler.post(() -> {
            if (connected) {
                handler.onConnected();
            } else if (message == null || message.isEmpty()) {
                handler.onDisconnected();
            } else {
                handler.onError(message);
            }
        });
    }

    protected void sendCommandNotSupportedError(Command command, DeviceResponseHandler handler) {
        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, ErrorCode.CommandNotSupported);
        postResponseOnUiThread(handler, response);
    }

    protected KeyPadControl getNotSupportedKeyPadControl() {
        return new KeyPadControl() {
        };
    }

    /** Hands a command's progress and answer to the caller's handler on the UI thread. */
    protected class CommandResponseCallback implements RuaCommand.Callback {
        private final DeviceResponseHandler handler;

        public CommandResponseCallback(DeviceResponseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponse(Map<Parameter, Object> data) {
            postResponseOnUiThread(handler, data);
        }

        @Override
        public void onProgress(final ProgressMessage message, final String additionalMessage) {
            uiHandler.post(() -> handler.onProgress(message, additionalMessage));
        }
    }

    protected void send(Command command, DeviceResponseHandler handler, Object... arguments) {
        new RuaCommand(command, arguments, mTimeout).execute(communicationManager, new CommandResponseCallback(handler));
    }

    // DeviceManager

    @Override
    public ConfigurationManager getConfigurationManager() {
        return this;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return this;
    }

    @Override
    public boolean initialize(Context context, boolean scan, DeviceStatusHandler statusHandler) {
        return false;
    }

    @Override
    public boolean initialize(Context context, boolean scan, int baudRate, DeviceStatusHandler statusHandler) {
        return false;
    }

    @Override
    public void release(ReleaseHandler releaseHandler) {
        release();
        releaseHandler.done();
    }

    @Override
    public void searchDevices(Context context, SearchListener listener) {
        searchDevices(context, true, listener);
    }

    @Override
    public void searchDevices(Context context, Boolean scanForBleNames, SearchListener listener) {
        searchDevices(context, scanForBleNames, 30000L, listener);
    }

    @Override
    public void searchDevices(Context context, Boolean scanForBleNames, Long scanTimeoutInMillis, SearchListener listener) {
        searchDevices(context, scanForBleNames, scanTimeoutInMillis, (short) 0, (short) 0, listener);
    }

    @Override
    public void searchDevices(Context context, Boolean scanForBleNames, Long scanTimeoutInMillis, Short bleRssiLimit,
                              Short bleRssiVariance, SearchListener listener) {
        searchDevices(context, scanForBleNames, scanTimeoutInMillis, bleRssiLimit, bleRssiVariance, new ArrayList<>(), listener);
    }

    /** Passkey pairing is for audio jack readers; these readers report it as not supported. */
    @Override
    public void requestPairing(AudioJackPairingListener listener) {
        listener.onPairNotSupported();
    }

    @Override
    public void confirmPairing(Boolean confirmed) {
    }

    @Override
    public void getBatteryStatus(DeviceResponseHandler handler) {
        send(Command.BatteryInfo, handler);
    }

    @Override
    public void getBatteryLevelWithChargingStatus(DeviceResponseHandler handler) {
        send(Command.BatteryInfoWithChargingStatus, handler);
    }

    @Override
    public void getDeviceStatistics(DeviceResponseHandler handler) {
        send(Command.SystemCount, handler);
    }

    @Override
    public void enableFirmwareUpdateMode(DeviceResponseHandler handler) {
        send(Command.EnableFirmwareUpdateMode, handler);
    }

    @Override
    public void updateFirmware(String firmwareFilePath, DeviceResponseHandler handler) {
        send(Command.UpdateFirmware, handler, firmwareFilePath);
    }

    @Override
    public void resetDevice(DeviceResponseHandler handler) {
        send(Command.ResetDevice, handler);
    }

    @Override
    public void generateBeep(DeviceResponseHandler handler) {
        send(Command.GenerateBeep, handler);
    }

    /** Readers without a screen have no display control. */
    @Override
    public DisplayControl getDisplayControl() {
        return null;
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    public void changeSystemLanguage(LanguageCode language, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.ConfigureUserInterfaceOptions, handler);
    }

    @Override
    public void setEnergySaverModeTime(Integer seconds, DeviceResponseHandler handler) {
        send(Command.EnergySaverModeTime, handler, seconds);
    }

    @Override
    public void setShutDownModeTime(Integer seconds, DeviceResponseHandler handler) {
        send(Command.ShutDownModeTime, handler, seconds);
    }

    @Override
    public void startCalibration(Context context, CalibrationListener listener) {
        listener.onComplete(CalibrationResult.Ignored, null);
    }

    @Override
    public void stopCalibration(Context context) {
    }

    @Override
    public void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback) {
        callback.notSupported();
    }

    @Override
    public void waitForMagneticCardSwipe(DeviceResponseHandler handler) {
        send(Command.WaitForMagneticCardSwipe, handler);
    }

    @Override
    public void stopWaitingForMagneticCardSwipe() {
        cancelLastCommand();
    }

    @Override
    public void updateRsaOaepPublicKeyDynamically(String modulus, String exponent, String keyId, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.UpdateRsaOaepPublicKeyDynamically, handler);
    }

    @Override
    public void deleteLog(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.DeleteLog, handler);
    }

    @Override
    public void resetLog(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.ResetLog, handler);
    }

    @Override
    public void retrieveLog(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.RetrieveLog, handler);
    }

    @Override
    public void startLogRecord(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.StartLogRecord, handler);
    }

    @Override
    public void startLogRecord(Boolean enable, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.StartLogRecord, handler);
    }

    @Override
    public void stopLogRecord(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.StopLogRecord, handler);
    }

    @Override
    public void addVasMerchant(VasMode vasMode, String merchantId, String merchantName, String merchantData,
                               DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.AddVasMerchant, handler);
    }

    @Override
    public void clearVasMerchants(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.ClearVasMerchants, handler);
    }

    @Override
    public void enableVasMode(VasMode vasMode, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.EnableVasMode, handler);
    }

    @Override
    public void enableVasModeForMerchant(VasMode vasMode, String merchantId, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.EnableVasModeForMerchant, handler);
    }

    @Override
    public void enableVasPlseState(Boolean enable, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.EnableVasPlseState, handler);
    }

    @Override
    public void getVasDataForMerchant(Integer merchantId, DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.GetVasDataForMerchant, handler);
    }

    @Override
    public void getVasErrorMessage(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.GetVasErrorMessage, handler);
    }

    @Override
    public void getVasExchangedMessageLog(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.GetVasExchangedMessageLog, handler);
    }

    @Override
    public void getVasMerchantCount(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.GetVasMerchantCount, handler);
    }

    @Override
    public void getVasVersion(DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.GetVasVersion, handler);
    }

    @Override
    public void startVas(Integer amount, Boolean ignoreEnableState, Boolean ignorePlseState, Boolean cleanError,
                         DeviceResponseHandler handler) {
        sendCommandNotSupportedError(Command.StartVas, handler);
    }

    // ConfigurationManager

    @Override
    public void setCommandTimeout(int seconds) {
        mTimeout = seconds;
    }

    @Override
    public void getDeviceCapabilities(DeviceResponseHandler handler) {
        send(Command.ReadCapabilities, handler);
    }

    @Override
    public void readVersion(DeviceResponseHandler handler) {
        send(Command.ReadVersion, handler);
    }

    @Override
    public void setUserInterfaceOptions(int timeout, LanguageCode language, byte pinPadOptions, byte backlightControl,
                                        DeviceResponseHandler handler) {
        send(Command.ConfigureUserInterfaceOptions, handler, timeout, language, pinPadOptions, backlightControl);
    }

    @Override
    public void configureContactlessTransactionOptions(boolean cvmSupported, boolean amexSupported, boolean cryptogram17,
                                                       boolean onlineCryptogram, boolean online, boolean magStripe,
                                                       boolean mChip, boolean qvsdc, boolean msd, boolean dpasEmv,
                                                       boolean dpasMsr, int outcomeDisplayTime, DeviceResponseHandler handler) {
        send(Command.ConfigureContactlessTransaction, handler, cvmSupported, amexSupported, cryptogram17, onlineCryptogram,
                online, magStripe, mChip, qvsdc, msd, dpasEmv, dpasMsr, outcomeDisplayTime);
    }

    @Override
    public void setAmountDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        send(Command.ConfigureAmountDOLData, handler, dol);
    }

    @Override
    public void setOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        send(Command.ConfigureOnlineDOLData, handler, dol);
    }

    @Override
    public void setResponseDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        send(Command.ConfigureResponseDOLData, handler, dol);
    }

    @Override
    public void setContactlessOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        send(Command.ConfigureContactlessOnlineDOLData, handler, dol);
    }

    @Override
    public void setContactlessResponseDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        send(Command.ConfigureContactlessResponseDOLData, handler, dol);
    }

    @Override
    public void setExpectedAmountDOL(List<Parameter> dol) {
        expectedDols.put(Command.ConfigureAmountDOLData, dol);
    }

    @Override
    public void setExpectedOnlineDOL(List<Parameter> dol) {
        expectedDols.put(Command.ConfigureOnlineDOLData, dol);
    }

    @Override
    public void setExpectedResponseDOL(List<Parameter> dol) {
        expectedDols.put(Command.ConfigureResponseDOLData, dol);
    }

    @Override
    public void setExpectedContactlessOnlineDOL(List<Parameter> dol) {
        expectedDols.put(Command.ConfigureContactlessOnlineDOLData, dol);
    }

    @Override
    public void setExpectedContactlessResponseDOL(List<Parameter> dol) {
        expectedDols.put(Command.ConfigureContactlessResponseDOLData, dol);
    }

    @Override
    public void clearAIDSList(DeviceResponseHandler handler) {
        send(Command.ClearAIDsList, handler);
    }

    @Override
    public void submitAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler) {
        send(Command.SubmitAIDsList, handler, aids);
    }

    @Override
    public void submitAIDWithTLVDataList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler) {
        send(Command.SubmitAIDsList, handler, aids);
    }

    @Override
    public void submitContactlessAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler) {
        send(Command.SubmitContactlessAIDsList, handler, aids);
    }

    @Override
    public void clearPublicKeys(DeviceResponseHandler handler) {
        send(Command.ClearPublicKeys, handler);
    }

    @Override
    public void submitPublicKey(PublicKey key, DeviceResponseHandler handler) {
        send(Command.SubmitPublicKey, handler, key);
    }

    // TransactionManager

    @Override
    public void sendCommand(Map<Parameter, Object> input, DeviceResponseHandler handler) {
        send((Command) input.get(Parameter.Command), handler, input);
    }

    @Override
    public void waitForCardRemoval(Integer timeoutSeconds, DeviceResponseHandler handler) {
        send(Command.WaitForCardRemoval, handler, timeoutSeconds);
    }

    /** Each command is answered as soon as it is sent, so no command is left to cancel. */
    @Override
    public void cancelLastCommand() {
    }
}
