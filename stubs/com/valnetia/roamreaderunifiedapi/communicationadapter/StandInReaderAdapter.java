// Part of the ROAM reader stand-in: the reader itself, at the far end of the link. It answers each command
// like a reader with no card problems: version, battery, serial number, counters, configuration it keeps,
// a display, and card data from TestCardData for swipe and EMV (a contact EMV card that asks to go online
// and accepts the host's approval). A swipe comes as from an encrypting reader: masked number, tracks
// encrypted with standin.gateway.StandInTrackCipher under a KSN that changes per read.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.FileVersionInfo;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.gateway.StandInTrackCipher;

/**
 * Settings sent here are only stored and never change later answers, and every counter restarts
 * with each new object, whereas a physical reader applies its configuration and keeps its own
 * counts.
 */
public class StandInReaderAdapter implements CommunicationAdapterInterface {
    private final DeviceType type;
    private final String serialNumber;
    private boolean open;
    private final Map<Integer, String> display = new TreeMap<>();
    private final Set<ApplicationIdentifier> contactAids = new HashSet<>();
    private final Set<ApplicationIdentifier> contactlessAids = new HashSet<>();
    private final Map<String, PublicKey> publicKeys = new HashMap<>();
    private final Map<Command, Object[]> configuration = new EnumMap<>(Command.class);
    private int batteryLevel = 100;
    private int powerOns = 1;
    private int swipes;
    private int chipInsertions;
    private int transactionCounter;
    private String firmwareVersion = "1";
    private Map<Parameter, Object> transaction;

    public StandInReaderAdapter(DeviceType type, String serialNumber) {
        this.type = type;
        this.serialNumber = serialNumber;
    }

    @Override
    public void open(String address, ConnectionCallback callback) {
        open = true;
        callback.onOpenSuccess();
    }

    @Override
    public void close(String message, ConnectionCallback callback) {
        open = false;
        transaction = null;
        callback.onClose(message);
    }

    /** The lines the reader's screen shows now, by line number. */
    public Map<Integer, String> getDisplay() {
        return display;
    }

    @Override
    public Map<Parameter, Object> exchange(Command command, Object[] arguments, DeviceResponseHandler progress) {
        Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        if (!open) {
            return error(response, ErrorCode.CardReaderNotConnected);
        }
        response.put(Parameter.ResponseCode, ResponseCode.Success);
        switch (command) {
            case ClearDisplay:
            case ReturnToHomeScreen:
                display.clear();
                break;
            case DisplayText:
                display.put((Integer) arguments[0], (String) arguments[3]);
                break;
            case ChangeBackgroundColor:
            case ChangeBackgroundImage:
            case EnableBacklight:
            case SetBacklightControl:
            case CustomMenuSelection:
            case GenerateBeep:
            case EnergySaverModeTime:
            case ShutDownModeTime:
            case ConfigureUserInterfaceOptions:
            case ConfigureContactlessTransaction:
            case ConfigureAmountDOLData:
            case ConfigureOnlineDOLData:
            case ConfigureResponseDOLData:
            case ConfigureContactlessOnlineDOLData:
            case ConfigureContactlessResponseDOLData:
                configuration.put(command, arguments);
                break;
            case BatteryInfo:
            case BatteryInfoWithChargingStatus:
                response.put(Parameter.BatteryLevel, batteryLevel);
                break;
            case ReadCapabilities:
                response.put(Parameter.InterfaceDeviceSerialNumber, serialNumber);
                break;
            case ReadVersion:
                response.put(Parameter.ReaderVersionInfo, new ReaderVersionInfo(type == DeviceType.MOBY5500 ? "MOB55" : "RP457c", serialNumber, "EMV-K1",
                        macAddress(), Arrays.asList(new FileVersionInfo(firmwareVersion, "A")), new FileVersionInfo("1", "C")));
                break;
            case SystemCount:
                response.put(Parameter.SystemCountPowerON, powerOns);
                response.put(Parameter.SystemCountTotalSwipes, swipes);
                response.put(Parameter.SystemCountBadSwipes, 0);
                response.put(Parameter.SystemCountFallbackSwipes, 0);
                response.put(Parameter.SystemCountChipInsertions, chipInsertions);
                break;
            // AIDs and public keys are only stored; no card read consults them, so a chip read
            // succeeds with empty lists, where a real EMV reader would find no application to
            // select.
            case ClearAIDsList:
                contactAids.clear();
                contactlessAids.clear();
                break;
            case SubmitAIDsList:
                contactAids.addAll((Collection<ApplicationIdentifier>) arguments[0]);
                break;
            case SubmitContactlessAIDsList:
                contactlessAids.addAll((Collection<ApplicationIdentifier>) arguments[0]);
                break;
            case ClearPublicKeys:
                publicKeys.clear();
                break;
            case SubmitPublicKey:
                PublicKey key = (PublicKey) arguments[0];
                publicKeys.put(key.rid + key.index, key);
                break;
            case EnableFirmwareUpdateMode:
                break;
            case UpdateFirmware:
                File file = new File((String) arguments[0]);
                if (!file.isFile()) {
                    return error(response, ErrorCode.DOWNLOAD_ERROR_FILEPATH_WRONG);
                }
                // Only the path is checked and the version goes up by one, "1" to "2"; the file is
                // never read, unlike a real firmware update.
                firmwareVersion = String.valueOf(Integer.parseInt(firmwareVersion) + 1);
                reboot();
                break;
            case ResetDevice:
                reboot();
                break;
            case WaitForMagneticCardSwipe:
                progress.onProgress(ProgressMessage.WaitingforCardSwipe, null);
                swipe(response, progress);
                break;
            case EMVStartTransaction:
                startTransaction((Map<Parameter, Object>) arguments[0], response, progress);
                break;
            case EMVFinalApplicationSelection:
                response.put(Parameter.ApplicationIdentifier, TestCardData.aid);
                break;
            case EMVTransactionData:
                if (transaction == null) {
                    return error(response, ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand);
                }
                response.put(Parameter.CryptogramInformationData, "80");
                response.put(Parameter.EMVTLVData, emvTlv("80"));
                break;
            case EMVCompleteTransaction:
                if (transaction == null) {
                    return error(response, ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand);
                }
                // The card accepts an approval ("00", sent as hex 3030) and declines anything else.
                Object authCode = ((Map<Parameter, Object>) arguments[0]).get(Parameter.AuthorizationResponseCode);
                String cid = "3030".equals(authCode) ? "40" : "00";
                response.put(Parameter.CryptogramInformationData, cid);
                response.put(Parameter.EMVTLVData, emvTlv(cid));
                break;
            case EMVTransactionStop:
                transaction = null;
                break;
            case WaitForCardRemoval:
                progress.onProgress(ProgressMessage.PleaseRemoveCard, null);
                transaction = null;
                break;
            default:
                return error(response, ErrorCode.CommandNotSupported);
        }
        return response;
    }

    private static Map<Parameter, Object> error(Map<Parameter, Object> response, ErrorCode errorCode) {
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, errorCode);
        return response;
    }

    private void reboot() {
        powerOns++;
        transaction = null;
        display.clear();
    }

    private String macAddress() {
        // The address comes from the serial number's hash, not from hardware: a hash of -1 gives
        // 1, then 000000000001, then 00:00:00:00:00:01; widening to long keeps Math.abs of
        // Integer.MIN_VALUE positive.
        String digits = String.format("%012X", Math.abs((long) serialNumber.hashCode()));
        return digits.replaceAll("(..)(?!$)", "$1:");
    }

    private void swipe(Map<Parameter, Object> response, DeviceResponseHandler progress) {
        progress.onProgress(ProgressMessage.SwipeDetected, null);
        swipes++;
        response.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);
        response.put(Parameter.CardType, CardType.MagneticStripe);
        // As an encrypting reader: the number masked in the clear tracks, the tracks encrypted under this read's KSN.
        String masked = StandInTrackCipher.mask(TestCardData.pan, 6, '0');
        // The KSN is just the serial hash and the swipe count in hex, e.g. hash 1234ABCD on swipe
        // 3 gives FFFF1234ABCD00000003, not a counter tied to a key injected into a reader.
        String ksn = String.format("FFFF%08X%08X", serialNumber.hashCode(), swipes);
        response.put(Parameter.Track1Data, hex(TestCardData.track1().replace(TestCardData.pan, masked)));
        response.put(Parameter.Track2Data, hex(TestCardData.track2().replace(TestCardData.pan, masked)));
        response.put(Parameter.PAN, masked);
        response.put(Parameter.KSN, ksn);
        response.put(Parameter.EncryptedTrack, StandInTrackCipher.encrypt(ksn, TestCardData.track1() + TestCardData.track2()));
        response.put(Parameter.CardExpDate, TestCardData.expiry);
        response.put(Parameter.CardHolderName, TestCardData.name);
    }

    /** The card read of a sale: a swipe, or a chip card whose application data come back for the amount. */
    private void startTransaction(Map<Parameter, Object> input, Map<Parameter, Object> response, DeviceResponseHandler progress) {
        if (!TestCardData.isChip()) {
            progress.onProgress(ProgressMessage.PleaseInsertCard, null);
            swipe(response, progress);
            return;
        }
        progress.onProgress(ProgressMessage.CardInserted, null);
        chipInsertions++;
        transactionCounter++;
        transaction = new EnumMap<>(input);
        response.put(Parameter.ResponseType, ResponseType.CONTACT_AMOUNT_DOL);
        response.put(Parameter.CardType, CardType.ContactEMV);
        response.put(Parameter.ApplicationIdentifier, TestCardData.aid);
        response.put(Parameter.PAN, TestCardData.pan);
        response.put(Parameter.CardExpDate, TestCardData.expiry);
        response.put(Parameter.CardHolderName, TestCardData.name);
        response.put(Parameter.Track2Data, hex(TestCardData.track2()));
        response.put(Parameter.EMVTLVData, tlv("4F", TestCardData.aid) + tlv("50", hex(TestCardData.label))
                + tlv("5A", TestCardData.pan) + tlv("5F24", TestCardData.expiry + "31")
                + tlv("57", TestCardData.pan + "D" + TestCardData.expiry + TestCardData.serviceCode + "0000000000"));
    }

    /** Cryptogram data for the transaction: the cryptogram is a digest of amount, PAN and counter. */
    private String emvTlv(String cid) {
        String amount = String.valueOf(transaction.getOrDefault(Parameter.AmountAuthorizedNumeric, "000000000000"));
        String atc = String.format("%04X", transactionCounter);
        // CVM results 1F0302: no CVM required, and that succeeded.
        return tlv("9F27", cid) + tlv("9F36", atc) + tlv("9F02", amount) + tlv("9F34", "1F0302")
                + tlv("9F26", digest(amount + TestCardData.pan + atc + cid)) + tlv("4F", TestCardData.aid);
    }

    private static String tlv(String tag, String valueHex) {
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    private static String hex(String ascii) {
        StringBuilder hex = new StringBuilder();
        for (byte b : ascii.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
            StringBuilder hex = new StringBuilder();
            // The 9F26 cryptogram is the first 8 bytes of a plain SHA-256 with no key, whereas a
            // real EMV card computes it with its secret key.
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02X", hash[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
