package com.alnolix.rba_sdk;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.gateway.StandInTrackCipher;

/*
 * Stand-in for the card reader maker's RBA SDK together with the reader it drives: neither the SDK
 * nor a device can be had here. The reader lives in this process. Connect finds it on the
 * interface the settings name (an address and port for TCP/TLS, a port or name for serial and
 * Bluetooth, or auto-detect) and reports the connection through the event handler. The reader
 * keeps a parameter table: unit data (model, serial, versions; system properties
 * rba.standin.model, rba.standin.serial override them), configuration values written by M60 and
 * read by M61, and variables (M28/M29). A card read (M23) is answered with the test card data of
 * the system properties rba.testcard.source (M swipe, H manual, C tap), rba.testcard.track1 and
 * rba.testcard.track2, when that source is enabled, as an encrypting reader gives it: the number masked
 * in tracks 1 and 2, and track 3 "KSN:1:length:data" with both tracks encrypted by
 * standin.gateway.StandInTrackCipher under a KSN that changes per read. With source S (a chip card inserted) EMV
 * initiation (M33.00) makes the reader read the chip and send its authorization request (33.03:
 * PAN, track 2 equivalent, expiry, AID of rba.testcard.aid, an ARQC); the host's response (M33.04)
 * goes to the card, which approves on the issuer's answer 00 and declines otherwise
 * (33.05 confirmation, TC or AAC, with the CVM results of rba.testcard.cvm, no CVM by default). A form (M24, or a "24." custom message) is answered with the key in
 * rba.standin.formKey, or, where a custom form shows the button of rba.standin.accountTypeKey (the account type
 * menu: btn1 checking, the default, or btn3 savings), with that key; a PIN entry (M31) with the PIN of
 * rba.testcard.pin encrypted under DUKPT (the PIN block and a KSN), a signature
 * (M20) with the points of rba.standin.signature, a numeric input (M21) with the digits of
 * rba.standin.numericInput (cancelled when they don't fit the asked length), a MAC (M80) with a keyed hash of the data. Answers reach the handler's MessageEvent like a reader's, on the reader's
 * own thread. Files downloaded to the reader are kept by name; activating one needs it there.
 * The gratuity quick value form ("35.", or "24." E_GRAT_Q on a touch reader) is answered with the key of
 * rba.standin.gratuityKey (btn1 to btn3 a quick value, btn1 by default; btn4 another amount; any other key,
 * e.g. X, cancels), a yes/no confirmation form (E_GEN_CNF) with that of rba.standin.confirmationKey (btn1 yes,
 * the default, or btn2 no).
 */
public final class RBA_API {

    public enum ConnectionStatus { DISCONNECTED, CONNECTED }

    public enum LOG_LEVEL { LTL_NONE, LTL_ERROR, LTL_INFO, LTL_TRACE }

    private static final String VERSION = "RBA SDK stand-in 1.0";
    private static final String DEFAULT_TRACK1 = "%B4111111111111111^TEST/CARD^30121010000000000000?";
    private static final String DEFAULT_TRACK2 = ";4111111111111111=30121010000000000000?";
    /** Time the customer takes at the reader before a card, key or form answer. */
    private static final long CUSTOMER_DELAY_MS = 50;

    private static final Object lock = new Object();
    private static boolean initialized;
    private static EventHandlerInterface handler;
    private static LOG_LEVEL logLevel = LOG_LEVEL.LTL_ERROR;
    private static ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private static boolean syncMode;
    private static Comm_Timeout timeouts = new Comm_Timeout();
    private static ExecutorService reader;
    /** Ends the answer a customer is about to give when the reader goes offline or resets. */
    private static int interaction;

    private static final Map<PARAMETER_ID, List<String>> params = new EnumMap<>(PARAMETER_ID.class);
    private static final Map<MESSAGE_ID, List<Map.Entry<Integer, byte[]>>> tags = new EnumMap<>(MESSAGE_ID.class);
    private static final Map<String, String> configuration = new LinkedHashMap<>();

    static {
        // the reader leaves its factory with EMV (chip) processing on: group 19, index 1
        configuration.put("19_1", "1");
        // and with DUKPT PIN encryption: group 6, index 7
        configuration.put("6_7", "1");
    }
    private static final Map<String, String> variables = new HashMap<>();
    private static String sessionKey;
    private static int transactionCounter;
    /** The custom form the reader shows, until the customer answers it. */
    private static String shownForm = "";
    /** Files downloaded to the reader, by their name on the reader. */
    private static final Map<String, byte[]> files = new HashMap<>();

    private RBA_API() {
    }

    public static ERROR_ID Initialize() {
        synchronized (lock) {
            if (initialized) {
                return ERROR_ID.RESULT_ERROR_ALREADY_INITIALIZED;
            }
            initialized = true;
            reader = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "rba-reader");
                t.setDaemon(true);
                return t;
            });
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    public static String GetVersion() {
        return VERSION;
    }

    public static void SetEventHandler(EventHandlerInterface eventHandler) {
        handler = eventHandler;
    }

    public static void SetDefaultLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }

    public static ERROR_ID SetCommTimeouts(Comm_Timeout commTimeout) {
        if (commTimeout == null) {
            return ERROR_ID.RESULT_ERROR_PARAMETER_NULL;
        }
        timeouts = commTimeout;
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** Answers of M07, M08, M60, M61 and the like are in the table when ProcessMessage returns. */
    public static ERROR_ID SetProcessMessageSyncMode() {
        syncMode = true;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID Connect(Comm_Settings settings) {
        synchronized (lock) {
            if (!initialized) {
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            }
            if (settings == null) {
                return ERROR_ID.RESULT_ERROR_PARAMETER_NULL;
            }
            if (status == ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
            }
            if (!readerFound(settings)) {
                log(LOG_LEVEL.LTL_ERROR, "no reader on interface " + settings.Interface_id);
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            status = ConnectionStatus.CONNECTED;
            log(LOG_LEVEL.LTL_INFO, "connected on interface " + settings.Interface_id + " (timeouts "
                    + timeouts.connectTimeOut + "/" + timeouts.sendTimeOut + "/" + timeouts.receiveTimeOut + ")");
        }
        reader.execute(() -> notifyConnection(ConnectionStatus.CONNECTED));
        return ERROR_ID.RESULT_SUCCESS;
    }

    private static boolean readerFound(Comm_Settings s) {
        if (s.AutoDetect == 1) {
            return true;
        }
        switch (s.Interface_id) {
            case Comm_Settings_Constants.TCP_INTERFACE:
            case Comm_Settings_Constants.SSL_INTERFACE:
                return notEmpty(s.IP_Address) && isPort(s.Port_Num);
            case Comm_Settings_Constants.SERIAL_INTERFACE:
                return notEmpty(s.Com_Port) && s.BaudRate > 0;
            case Comm_Settings_Constants.BLUETOOTH_INTERFACE:
                return notEmpty(s.BT_Name);
            case Comm_Settings_Constants.USB_INTERFACE:
                return true;
            default:
                return false;
        }
    }

    private static boolean isPort(String port) {
        try {
            int p = Integer.parseInt(port);
            return p > 0 && p < 65536;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static ERROR_ID Disconnect() {
        synchronized (lock) {
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            status = ConnectionStatus.DISCONNECTED;
            interaction++;
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    public static ConnectionStatus GetConnectionStatus() {
        return status;
    }

    public static ERROR_ID SetParam(PARAMETER_ID id, String value) {
        synchronized (lock) {
            List<String> values = new ArrayList<>();
            values.add(value);
            params.put(id, values);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Adds one more value to a parameter that a message carries several times. */
    public static ERROR_ID AddParam(PARAMETER_ID id, String value) {
        synchronized (lock) {
            params.computeIfAbsent(id, k -> new ArrayList<>()).add(value);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    public static ERROR_ID ResetParam(PARAMETER_ID id) {
        synchronized (lock) {
            params.remove(id);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /**
     * A parameter given several times is read one value per call, in order; its last value stays.
     * Null when the reader has not given it.
     */
    public static String GetParam(PARAMETER_ID id) {
        synchronized (lock) {
            List<String> values = params.get(id);
            if (values == null || values.isEmpty()) {
                return null;
            }
            return values.size() > 1 ? values.remove(0) : values.get(0);
        }
    }

    /** Adds a TLV entry (its tag and data) to the message. */
    public static ERROR_ID AddTagParam(MESSAGE_ID messageId, int tag, byte[] data) {
        if (data == null) {
            return ERROR_ID.RESULT_ERROR_PARAMETER_NULL;
        }
        synchronized (lock) {
            tag(messageId, tag, data);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID ResetTagParam(MESSAGE_ID messageId) {
        synchronized (lock) {
            tags.remove(messageId);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Writes the data of the message's next TLV entry; returns its tag, or -1 when none is left. */
    public static int GetTagParam(MESSAGE_ID messageId, ByteArrayOutputStream out) {
        synchronized (lock) {
            List<Map.Entry<Integer, byte[]>> entries = tags.get(messageId);
            if (entries == null || entries.isEmpty()) {
                return -1;
            }
            Map.Entry<Integer, byte[]> entry = entries.remove(0);
            out.write(entry.getValue(), 0, entry.getValue().length);
            return entry.getKey();
        }
    }

    /** Sends raw text (or hex text) to the reader; it takes it and answers nothing. */
    public static ERROR_ID SendCustomMessage(String message, boolean isHex) {
        if (message == null) {
            return ERROR_ID.RESULT_ERROR_PARAMETER_NULL;
        }
        if (isHex && (message.length() % 2 != 0 || !message.matches("[0-9A-Fa-f]*"))) {
            return ERROR_ID.RESULT_ERROR;
        }
        if (!isHex && (message.startsWith("24.") || message.startsWith("35."))) {
            // a form (menu, or the gratuity quick value form "35.") sent as its own message: the customer answers it like an M24 form
            synchronized (lock) {
                shownForm = message;
            }
            return ProcessMessage(MESSAGE_ID.M24_FORM_ENTRY);
        }
        return status == ConnectionStatus.CONNECTED ? ERROR_ID.RESULT_SUCCESS : ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
    }

    /** Copies a file of this machine to the reader under the given name; P62_RES_STATUS tells a failure. */
    public static ERROR_ID DownloadFile(String localPath, String readerFileName) {
        synchronized (lock) {
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            params.remove(PARAMETER_ID.P62_RES_STATUS);
            try {
                files.put(readerFileName, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(localPath)));
                put(PARAMETER_ID.P62_RES_STATUS, "0");
                return ERROR_ID.RESULT_SUCCESS;
            } catch (java.io.IOException | RuntimeException e) {
                put(PARAMETER_ID.P62_RES_STATUS, "1");
                return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
            }
        }
    }

    public static ERROR_ID ActivateFile(String readerFileName) {
        synchronized (lock) {
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            if (!files.containsKey(readerFileName)) {
                return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
            }
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    public static ERROR_ID RetrieveFile(String readerFileName, ByteArrayOutputStream out) {
        synchronized (lock) {
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            byte[] content = files.get(readerFileName);
            if (content == null) {
                return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
            }
            out.write(content, 0, content.length);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Sends the message with the parameters and tags set for it, and lets the reader answer. */
    public static ERROR_ID ProcessMessage(MESSAGE_ID messageId) {
        final int turn;
        final boolean answeredNow;
        synchronized (lock) {
            if (!initialized) {
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            }
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            clearAnswer(messageId);
            turn = interaction;
            answeredNow = syncMode && answerNow(messageId);
            if (answeredNow) {
                clearRequest(messageId);
            }
        }
        if (answeredNow) {
            reader.execute(() -> notifyMessage(messageId));
            return ERROR_ID.RESULT_SUCCESS;
        }
        // in sync mode the reader has already tried to answer at once
        final boolean tryNow = !syncMode;
        reader.execute(() -> {
            boolean answered = false;
            if (tryNow) {
                synchronized (lock) {
                    answered = answerNow(messageId);
                }
            }
            if (!answered) {
                try {
                    Thread.sleep(CUSTOMER_DELAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (lock) {
                    answered = turn == interaction && answerLater(messageId);
                }
            }
            synchronized (lock) {
                clearRequest(messageId);
            }
            if (answered) {
                notifyMessage(messageId);
            }
        });
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** Messages the reader answers at once, from its tables; false for the others. */
    private static boolean answerNow(MESSAGE_ID id) {
        switch (id) {
            case M00_OFFLINE:
                interaction++;
                return false;
            case M07_UNIT_DATA:
                put(PARAMETER_ID.P07_RES_DEVICE, System.getProperty("rba.standin.model", "l3000"));
                put(PARAMETER_ID.P07_RES_UNIT_SERIAL_NUMBER, System.getProperty("rba.standin.serial", "S0000001"));
                put(PARAMETER_ID.P07_RES_APPLICATION_VERSION, "2301");
                put(PARAMETER_ID.P07_RES_OS_VERSION, "11.16.05");
                put(PARAMETER_ID.P07_RES_SECURITY_MODULE_VERSION, "11.16.05");
                put(PARAMETER_ID.P07_RES_EFTL_VERSION, "0101");
                put(PARAMETER_ID.P07_RES_EFTP_VERSION, "0101");
                put(PARAMETER_ID.P07_RES_PCI_VERSION, "5");
                put(PARAMETER_ID.P07_RES_RAM_SIZE, "512");
                put(PARAMETER_ID.P07_RES_FLASH_SIZE, "1024");
                put(PARAMETER_ID.P07_RES_EMV_DC_KERNEL_TYPE, "EMV 4.3");
                return true;
            case M08_HEALTH_STAT:
                put(PARAMETER_ID.P08_RES_DEVICE_NAME, System.getProperty("rba.standin.model", "l3000"));
                put(PARAMETER_ID.P08_RES_MANUFACTURING_SERIAL_NUMBER, System.getProperty("rba.standin.serial", "S0000001"));
                put(PARAMETER_ID.P08_RES_APP_NAME, "RBA");
                put(PARAMETER_ID.P08_RES_APP_VERSION, "2301");
                put(PARAMETER_ID.P08_RES_PEN_STATUS, "0");
                return true;
            case M60_CONFIGURATION_WRITE: {
                List<String> groups = request(PARAMETER_ID.P60_REQ_GROUP_NUM);
                List<String> indexes = request(PARAMETER_ID.P60_REQ_INDEX_NUM);
                List<String> values = request(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM);
                boolean valid = !groups.isEmpty() && groups.size() == indexes.size() && groups.size() == values.size();
                for (int i = 0; valid && i < groups.size(); i++) {
                    configuration.put(groups.get(i) + "_" + indexes.get(i), values.get(i));
                }
                put(PARAMETER_ID.P60_RES_STATUS, valid ? "2" : "3");
                return true;
            }
            case M61_CONFIGURATION_READ: {
                List<String> groups = request(PARAMETER_ID.P61_REQ_GROUP_NUM);
                List<String> indexes = request(PARAMETER_ID.P61_REQ_INDEX_NUM);
                boolean valid = !groups.isEmpty() && groups.size() == indexes.size();
                for (int i = 0; valid && i < groups.size(); i++) {
                    String value = configuration.get(groups.get(i) + "_" + indexes.get(i));
                    add(PARAMETER_ID.P61_RES_GROUP_NUM, groups.get(i));
                    add(PARAMETER_ID.P61_RES_INDEX_NUM, indexes.get(i));
                    add(PARAMETER_ID.P61_RES_CONFIG_NAME, groups.get(i) + "." + indexes.get(i));
                    add(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER, value == null ? "" : value);
                }
                put(PARAMETER_ID.P61_RES_STATUS, valid ? "2" : "3");
                return true;
            }
            case M28_SET_VARIABLE: {
                String variable = first(PARAMETER_ID.P28_REQ_VARIABLE_ID);
                if (variable != null) {
                    variables.put(variable, first(PARAMETER_ID.P28_REQ_VARIABLE_DATA));
                }
                put(PARAMETER_ID.P28_RES_STATUS, variable != null ? "2" : "3");
                return true;
            }
            case M29_GET_VARIABLE: {
                String variable = first(PARAMETER_ID.P29_REQ_VARIABLE_ID);
                String value = variable == null ? null : variables.get(variable);
                put(PARAMETER_ID.P29_RES_STATUS, value != null ? "2" : "3");
                put(PARAMETER_ID.P29_RES_VARIABLE_ID, variable);
                put(PARAMETER_ID.P29_RES_VARIABLE_DATA, value);
                return true;
            }
            case M03_SET_SESSION_KEY:
                sessionKey = first(PARAMETER_ID.P03_REQ_SESSION_KEY);
                put(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS, first(PARAMETER_ID.P03_REQ_SESSION_KEY) != null ? "0" : "1");
                return true;
            case M80_MAC_CALCULATION: {
                String data = first(PARAMETER_ID.P80_REQ_MAC_DATA);
                put(PARAMETER_ID.P80_RES_STATUS, data != null ? "0" : "1");
                if (data != null) {
                    put(PARAMETER_ID.P80_RES_MAC_VALUE, mac(data).substring(0, 16));
                    put(PARAMETER_ID.P80_RES_KSN, nextKsn());
                }
                return true;
            }
            case M15_SOFT_RESET:
                interaction++;
                return true;
            case M33_00_EMV_TRANSACTION_INITIATION:
                readChip();
                reader.execute(() -> notifyMessage(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST));
                return true;
            case M33_04_EMV_AUTHORIZATION_RESPONSE:
                confirmOnChip();
                return true;
            case M97_REBOOT:
                status = ConnectionStatus.DISCONNECTED;
                interaction++;
                reader.execute(() -> notifyConnection(ConnectionStatus.DISCONNECTED));
                return false;
            default:
                return false;
        }
    }

    /** Messages the customer answers at the reader; false when nothing is answered. */
    private static boolean answerLater(MESSAGE_ID id) {
        switch (id) {
            case M23_CARD_READ: {
                String source = System.getProperty("rba.testcard.source", "M");
                String enabled = first(PARAMETER_ID.P23_REQ_ENABLE_DEVICES);
                if (enabled != null && !enabled.contains(source)) {
                    return false;
                }
                put(PARAMETER_ID.P23_RES_EXIT_TYPE, "0");
                put(PARAMETER_ID.P23_RES_CARD_SOURCE, source);
                // as an encrypting reader: the number masked in the clear tracks, and in track 3 the tracks encrypted
                // under this read's KSN (KSN first, the encrypted data fourth)
                String track1 = System.getProperty("rba.testcard.track1", DEFAULT_TRACK1);
                String track2 = System.getProperty("rba.testcard.track2", DEFAULT_TRACK2);
                String pan = track2.replaceAll("^;?(\\d+)=.*", "$1");
                String masked = StandInTrackCipher.mask(pan, 6, '0');
                String ksn = nextKsn();
                put(PARAMETER_ID.P23_RES_TRACK1, track1.replace(pan, masked));
                put(PARAMETER_ID.P23_RES_TRACK2, track2.replace(pan, masked));
                put(PARAMETER_ID.P23_RES_TRACK3, ksn + ":1:" + (track1 + track2).length() + ":" + StandInTrackCipher.encrypt(ksn, track1 + track2));
                return true;
            }
            case M31_PIN_ENTRY: {
                // the customer enters the PIN of rba.testcard.pin; the reader encrypts it with the account
                String account = first(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM);
                String pin = System.getProperty("rba.testcard.pin", "1234");
                put(PARAMETER_ID.P31_RES_STATUS, account != null && pin.length() >= 4 ? "0" : "1");
                if (account != null) {
                    put(PARAMETER_ID.P31_RES_PIN_DATA, mac(pin + "|" + account).substring(0, 16));
                    put(PARAMETER_ID.P31_RES_KSN, nextKsn());
                }
                return true;
            }
            case M20_SIGNATURE: {
                // the customer signs: points "x,y" of rba.standin.signature, pen lifts as "~"
                String points = System.getProperty("rba.standin.signature", "10,10;40,30;70,10~20,40;60,40");
                put(PARAMETER_ID.P20_RES_STATUS, points.isEmpty() ? "1" : "0");
                put(PARAMETER_ID.P20_RES_SIGNATURE_DATA, points);
                return true;
            }
            case M21_NUMERIC_INPUT: {
                String input = System.getProperty("rba.standin.numericInput", "5145550123");
                String min = first(PARAMETER_ID.P21_REQ_MIN_INPUT_LENGTH);
                String max = first(PARAMETER_ID.P21_REQ_MAX_INPUT_LENGTH);
                boolean fits = input.matches("\\d*") && (min == null || input.length() >= Integer.parseInt(min))
                        && (max == null || input.length() <= Integer.parseInt(max));
                put(PARAMETER_ID.P21_RES_EXIT_TYPE, fits ? "0" : "1");
                put(PARAMETER_ID.P21_RES_INPUT_DATA, fits ? input : "");
                return true;
            }
            case M24_FORM_ENTRY: {
                // the gratuity quick value form ("35." or a touch reader's E_GRAT_Q) and the yes/no confirmation form
                String gratuityKey = shownForm.matches("(35\\.|24\\.E_GRAT_Q)[\\s\\S]*") ? System.getProperty("rba.standin.gratuityKey", "btn1")
                        : shownForm.startsWith("24.E_GEN_CNF") ? System.getProperty("rba.standin.confirmationKey", "btn1") : null;
                if (gratuityKey != null) {
                    shownForm = "";
                    put(PARAMETER_ID.P24_RES_KEYID, gratuityKey);
                    return true;
                }
                String accountTypeKey = System.getProperty("rba.standin.accountTypeKey", "btn1");
                boolean accountTypeShown = shownForm.contains("\u001cB" + accountTypeKey + ",S");
                shownForm = "";
                put(PARAMETER_ID.P24_RES_KEYID, accountTypeShown ? accountTypeKey : System.getProperty("rba.standin.formKey", "Y"));
                return true;
            }
            default:
                return false;
        }
    }

    /** The chip card's data and its authorization request cryptogram (ARQC) as 33.03 tags. */
    private static void readChip() {
        String track2 = System.getProperty("rba.testcard.track2", DEFAULT_TRACK2).replace(";", "").replace("?", "");
        String pan = track2.substring(0, track2.indexOf('='));
        String expiry = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5);
        MESSAGE_ID id = MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST;
        tags.remove(id);
        tag(id, 0x4F, hex(System.getProperty("rba.testcard.aid", "A0000000031010")));
        tag(id, 0x5A, hex(pan.length() % 2 == 0 ? pan : pan + "F"));
        String equivalent = track2.replace('=', 'D');
        tag(id, 0x57, hex(equivalent.length() % 2 == 0 ? equivalent : equivalent + "F"));
        tag(id, 0x5F24, hex(expiry + "31"));
        tag(id, 0x9F27, hex("80"));
        tag(id, 0x9F26, hex(mac("ARQC|" + pan + "|" + (++transactionCounter)).substring(0, 16)));
        tag(id, 0x9F36, hex(String.format("%04X", transactionCounter & 0xFFFF)));
    }

    /** The card takes the issuer's answer (tag 8A of M33.04): a transaction certificate for 00, else AAC. */
    private static void confirmOnChip() {
        String answer = null;
        for (Map.Entry<Integer, byte[]> entry : tags.getOrDefault(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, new ArrayList<>())) {
            if (entry.getKey() == 0x8A) {
                answer = new String(entry.getValue(), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        tags.remove(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
        boolean approved = "00".equals(answer);
        MESSAGE_ID id = MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION;
        tags.remove(id);
        tag(id, 0x1003, (approved ? "A" : "D").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        tag(id, 0x9F27, hex(approved ? "40" : "00"));
        tag(id, 0x9F26, hex(mac((approved ? "TC|" : "AAC|") + transactionCounter).substring(0, 16)));
        tag(id, 0x9F34, hex(System.getProperty("rba.testcard.cvm", "1F0302")));
    }

    private static void tag(MESSAGE_ID messageId, int tag, byte[] data) {
        tags.computeIfAbsent(messageId, k -> new ArrayList<>()).add(new java.util.AbstractMap.SimpleEntry<>(tag, data));
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Hex of the reader's keyed hash of the data (its MAC session key, or its own key if none was loaded). */
    private static String mac(String data) {
        try {
            String key = sessionKey != null ? sessionKey : "rba-standin-reader-key";
            javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSHA256");
            hmac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hmac.doFinal(data.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each encryption uses the next key serial number. */
    private static String nextKsn() {
        return String.format("FFFF9876543210%06X", ++transactionCounter);
    }

    private static void clearAnswer(MESSAGE_ID id) {
        String prefix = id.parameterPrefix() + "_RES_";
        params.keySet().removeIf(p -> p.name().startsWith(prefix));
    }

    private static void clearRequest(MESSAGE_ID id) {
        String prefix = id.parameterPrefix() + "_REQ_";
        params.keySet().removeIf(p -> p.name().startsWith(prefix));
    }

    private static List<String> request(PARAMETER_ID id) {
        List<String> values = params.get(id);
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    private static String first(PARAMETER_ID id) {
        List<String> values = params.get(id);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static void put(PARAMETER_ID id, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        params.put(id, values);
    }

    private static void add(PARAMETER_ID id, String value) {
        params.computeIfAbsent(id, k -> new ArrayList<>()).add(value);
    }

    private static void notifyConnection(ConnectionStatus connectionStatus) {
        EventHandlerInterface h = handler;
        if (h != null) {
            h.ConnectionEvent(connectionStatus);
        }
    }

    private static void notifyMessage(MESSAGE_ID messageId) {
        EventHandlerInterface h = handler;
        if (h != null) {
            h.MessageEvent(messageId);
        }
    }

    private static void log(LOG_LEVEL level, String line) {
        EventHandlerInterface h = handler;
        if (h != null && level != LOG_LEVEL.LTL_NONE && logLevel.ordinal() >= level.ordinal()) {
            h.LogEvent(level, line);
        }
    }
}
