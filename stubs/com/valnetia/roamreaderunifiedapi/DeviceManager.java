// Stand-in for the ROAM reader SDK's DeviceManager: search, connection and device commands of one reader model.
package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommunicationAdapterInterface;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.VasMode;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.List;

public interface DeviceManager {
    DeviceType getType();

    ConfigurationManager getConfigurationManager();

    TransactionManager getTransactionManager();

    boolean initialize(Context context, DeviceStatusHandler statusHandler);

    boolean initialize(Context context, Boolean scan, DeviceStatusHandler statusHandler, LedPairingCallback callback);

    boolean initialize(Context context, boolean scan, DeviceStatusHandler statusHandler);

    boolean initialize(Context context, boolean scan, int baudRate, DeviceStatusHandler statusHandler);

    boolean initialize(Context context, DeviceStatusHandler statusHandler, CalibrationParameters calibrationParameters);

    boolean initialize(Context context, DeviceStatusHandler statusHandler, CommunicationAdapterInterface adapter);

    boolean isReady();

    boolean release();

    void release(ReleaseHandler releaseHandler);

    void searchDevices(Context context, SearchListener listener);

    void searchDevices(Context context, Boolean scanForBleNames, SearchListener listener);

    void searchDevices(Context context, Boolean scanForBleNames, Long scanTimeoutInMillis, SearchListener listener);

    void searchDevices(Context context, Boolean scanForBleNames, Long scanTimeoutInMillis, Short bleRssiLimit,
                       Short bleRssiVariance, SearchListener listener);

    void searchDevices(Context context, Boolean scanForBleNames, Long scanTimeoutInMillis, Short bleRssiLimit,
                       Short bleRssiVariance, List<CommunicationType> limitScanToSpecificCommunicationTypes,
                       SearchListener listener);

    void cancelSearch();

    List<Device> getAvailableDevices();

    CommunicationType getActiveCommunicationType();

    void requestPairing(AudioJackPairingListener listener);

    void confirmPairing(Boolean confirmed);

    void getBatteryStatus(DeviceResponseHandler handler);

    void getBatteryLevelWithChargingStatus(DeviceResponseHandler handler);

    void getDeviceStatistics(DeviceResponseHandler handler);

    void enableFirmwareUpdateMode(DeviceResponseHandler handler);

    void updateFirmware(String firmwareFilePath, DeviceResponseHandler handler);

    void resetDevice(DeviceResponseHandler handler);

    void generateBeep(DeviceResponseHandler handler);

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();

    void changeSystemLanguage(LanguageCode language, DeviceResponseHandler handler);

    void setEnergySaverModeTime(Integer seconds, DeviceResponseHandler handler);

    void setShutDownModeTime(Integer seconds, DeviceResponseHandler handler);

    void startCalibration(Context context, CalibrationListener listener);

    void stopCalibration(Context context);

    void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback);

    void waitForMagneticCardSwipe(DeviceResponseHandler handler);

    void stopWaitingForMagneticCardSwipe();

    void updateRsaOaepPublicKeyDynamically(String modulus, String exponent, String keyId, DeviceResponseHandler handler);

    void deleteLog(DeviceResponseHandler handler);

    void resetLog(DeviceResponseHandler handler);

    void retrieveLog(DeviceResponseHandler handler);

    void startLogRecord(DeviceResponseHandler handler);

    void startLogRecord(Boolean enable, DeviceResponseHandler handler);

    void stopLogRecord(DeviceResponseHandler handler);

    void addVasMerchant(VasMode vasMode, String merchantId, String merchantName, String merchantData,
                        DeviceResponseHandler handler);

    void clearVasMerchants(DeviceResponseHandler handler);

    void enableVasMode(VasMode vasMode, DeviceResponseHandler handler);

    void enableVasModeForMerchant(VasMode vasMode, String merchantId, DeviceResponseHandler handler);

    void enableVasPlseState(Boolean enable, DeviceResponseHandler handler);

    void getVasDataForMerchant(Integer merchantId, DeviceResponseHandler handler);

    void getVasErrorMessage(DeviceResponseHandler handler);

    void getVasExchangedMessageLog(DeviceResponseHandler handler);

    void getVasMerchantCount(DeviceResponseHandler handler);

    void getVasVersion(DeviceResponseHandler handler);

    void startVas(Integer amount, Boolean ignoreEnableState, Boolean ignorePlseState, Boolean cleanError,
                  DeviceResponseHandler handler);
}
