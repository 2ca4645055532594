/*
 * Declares the commands the SDK can send to a card reader plugin on demand: card reads, PIN,
 * signature and user input, amount verification, session keys and MACs, device settings, forms and
 * reboot. Only getDailyRebootTime and getVolume return a value, and every other command returns
 * void. clearSessionKeys is the only method with a default body, so implementers must supply all
 * the others.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCardData;
import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardReaderTransactionDetails;
import com.fenterio.commerce.ECLCardReaderUserInputType;
import com.fenterio.commerce.ECLFenterioConfigurationType;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;

/**
 * The definition of the request interface which is used to signal to the card reader plugin that certain action is
 * needed.
 */

@CsdkApiChange(version = "7.0.0", type= ECLApiChangeType.Update)
public interface CardReaderPluginOnDemandInterface {

    /**
     * The request holds the MAC input bytes, and its cleanupMacData zeroes them in place.
     */
    void calculateMacValue(CardReaderMacValueCalculationRequest macValueCalculationRequest);

    void cancelCardRead();

    void clearFenterioConfiguration(List<ECLFenterioConfigurationType> clearParameters);

    /**
     * The default does nothing, so a plugin that keeps no session keys need not override it.
     */
    default void clearSessionKeys() {}

    void configureCardReader(ECLCardReaderConfiguration configuration);

    ECLTime getDailyRebootTime();

    void getDeviceStatus();

    ECLVolumeLevel getVolume();

    /**
     * The request carries separate MAC and PIN session key strings, and either may be null.
     */
    void loadSessionKeys(CardReaderSessionKeysLoadRequest sessionKeysLoadRequest);

    /**
     * Has no default body, so every implementation must provide it alongside the other abstract
     * commands.
     */
    @CsdkApiChange(version = "7.0.0", type= ECLApiChangeType.Add)
    void operationComplete();

    void rebootDevice();

    void resetDeviceState();

    void setDailyRebootTime(ECLTime dailyRebootTime);

    void setShutdownTimeout(int timeout);

    void setTmsUpdateCheckTimeWindow(ECLTime checkStart, int checkDuration);

    void showForm(ECLCardReaderInterface.Form formTypeToShow);

    /**
     * The request bundles the amount, the transaction type and whether the reader should be reset.
     */
    void startAmountVerification(CardReaderAmountVerificationRequest cardReaderAmountVerificationRequest);

    @CsdkApiChange(version = "7.0.0", type= ECLApiChangeType.Update)
    void startCardRead(ECLCardReaderTransactionDetails transactionDetails);

    void startPinEntry(ECLCardData cardData);

    void startSignatureCapture();

    void startUserInput(ECLCardReaderUserInputType inputTypeToShow);

    void updateTimeZone(final ECLTimeZone timeZone);

    void updateVolume(ECLVolumeLevel volumeLevel);
}
