// Stand-in for the ROAM reader SDK's ConfigurationManager: device choice and reader configuration commands.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

public interface ConfigurationManager {
    Boolean activateDevice(Device device);

    void setCommandTimeout(int seconds);

    void getDeviceCapabilities(DeviceResponseHandler handler);

    void readVersion(DeviceResponseHandler handler);

    void resetDevice(DeviceResponseHandler handler);

    void setShutDownModeTime(Integer seconds, DeviceResponseHandler handler);

    void setUserInterfaceOptions(int timeout, LanguageCode language, byte pinPadOptions, byte backlightControl,
                                 DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(boolean cvmSupported, boolean amexSupported, boolean cryptogram17,
                                                boolean onlineCryptogram, boolean online, boolean magStripe,
                                                boolean mChip, boolean qvsdc, boolean msd, boolean dpasEmv,
                                                boolean dpasMsr, int outcomeDisplayTime, DeviceResponseHandler handler);

    void setAmountDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setResponseDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setContactlessOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setContactlessResponseDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setExpectedAmountDOL(List<Parameter> dol);

    void setExpectedOnlineDOL(List<Parameter> dol);

    void setExpectedResponseDOL(List<Parameter> dol);

    void setExpectedContactlessOnlineDOL(List<Parameter> dol);

    void setExpectedContactlessResponseDOL(List<Parameter> dol);

    void clearAIDSList(DeviceResponseHandler handler);

    void submitAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitAIDWithTLVDataList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitContactlessAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void clearPublicKeys(DeviceResponseHandler handler);

    void submitPublicKey(PublicKey key, DeviceResponseHandler handler);
}
