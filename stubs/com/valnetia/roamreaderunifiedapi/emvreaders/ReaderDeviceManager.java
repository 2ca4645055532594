// Part of the ROAM reader stand-in: the device manager of the RP350x, RP450c, RP750x and MOBY5500 models.
// A Bluetooth search (no communication type asked, or Bluetooth first) reports each ROAM reader near the
// stand-in, whatever the model: a MOBY5500 and the bonded Bluetooth devices named RP or POGO, as a scan
// would; a search over another communication type finds one reader of the model. initialize connects to
// the activated reader (a MOBY5500 first has the user confirm an LED sequence), and commands go to a
// StandInReaderAdapter, the reader itself.
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingConfirmationCallback;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommunicationAdapterInterface;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.StandInReaderAdapter;
import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.LedSequence;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.LandiReader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class ReaderDeviceManager extends LandiReader {
    private static final String[] LED_COLORS = {"RED", "ORANGE", "BLUE", "YELLOW"};
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final DeviceType type;
    private final StandInReaderAdapter reader;
    private final List<Device> availableDevices = new ArrayList<>();
    private final ConnectionCallback connectionCallback = new ConnectionCallback() {
        @Override
        public void onOpenSuccess() {
            ready = true;
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, true, null);
        }

        @Override
        public void onOpenError(DeviceStatus errorStatus) {
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, errorStatus.toString());
        }

        /** Told on the releasing thread, so a caller that waits there for the disconnect gets it. */
        @Override
        public void onClose(String message) {
            if (currentDeviceStatusHandler != null) {
                currentDeviceStatusHandler.onDisconnected();
            }
        }
    };
    private Device activeDevice;
    private SearchListener searchListener;
    private AudioJackPairingListener pairingListener;
    private boolean ready;

    public ReaderDeviceManager(DeviceType type) {
        this.type = type;
        this.communicationManager = new BaseCommunicationManager();
        this.reader = new StandInReaderAdapter(type, type.name() + "-" + String.format("%08d", Math.abs(type.name().hashCode()) % 100000000));
    }

    @Override
    public DeviceType getType() {
        return type;
    }

    @Override
    protected boolean supportsAudioJackInterface() {
        return type != DeviceType.MOBY5500;
    }

    @Override
    protected boolean supportsBluetoothInterface() {
        return type != DeviceType.RP350x;
    }

    @Override
    protected boolean supportsNFC() {
        return type != DeviceType.RP350x;
    }

    @Override
    protected boolean supportsRKI() {
        return true;
    }

    @Override
    protected boolean supportsUSBInterface() {
        return true;
    }

    @Override
    protected boolean isInitialized() {
        return communicationManager.getCommunicationAdapter() != null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public Boolean activateDevice(Device device) {
        activeDevice = device;
        return device != null;
    }

    @Override
    public CommunicationType getActiveCommunicationType() {
        return activeDevice == null ? null : activeDevice.getConnectionType();
    }

    @Override
    public List<Device> getAvailableDevices() {
        return new ArrayList<>(availableDevices);
    }

    /** The readers answer after the search has started, like a scan, then the search completes. */
    @Override
    public void searchDevices(Context context, Boolean scanForBleNames, Long scanTimeoutInMillis, Short bleRssiLimit,
                              Short bleRssiVariance, List<CommunicationType> limitScanToSpecificCommunicationTypes,
                              SearchListener listener) {
        searchListener = listener;
        CommunicationType communicationType = limitScanToSpecificCommunicationTypes.isEmpty()
                ? CommunicationType.Bluetooth : limitScanToSpecificCommunicationTypes.get(0);
        final List<Device> devices = new ArrayList<>();
        if (communicationType == CommunicationType.Bluetooth) {
            devices.add(new Device(DeviceType.MOBY5500, communicationType, "MOBY5500 reader", "MOBY5500-0001"));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice bonded : adapter == null ? new ArrayList<BluetoothDevice>() : adapter.getBondedDevices()) {
                String name = bonded.getName();
                if (name != null && (name.startsWith("RP") || name.startsWith("POGO"))) {
                    devices.add(new Device(DeviceType.RP450c, communicationType, name, bonded.getAddress()));
                }
            }
        } else {
            devices.add(new Device(type, communicationType, type.name() + " reader", type.name() + "-0001"));
        }
        mainHandler.post(() -> {
            if (searchListener == listener) {
                availableDevices.clear();
                availableDevices.addAll(devices);
                devices.forEach(listener::onDeviceDiscovered);
                cancelSearch();
            }
        });
    }

    @Override
    public void cancelSearch() {
        if (searchListener != null) {
            SearchListener listener = searchListener;
            searchListener = null;
            listener.onDiscoveryComplete();
        }
    }

    /** Connects to the activated reader; without one there is nothing to connect to. */
    @Override
    public boolean initialize(Context context, DeviceStatusHandler statusHandler) {
        if (activeDevice == null || !initialize(context)) {
            return false;
        }
        currentDeviceStatusHandler = statusHandler;
        communicationManager.setCommunicationAdapter(reader);
        mainHandler.post(() -> reader.open(activeDevice.getIdentifier(), connectionCallback));
        return true;
    }

    /** LED pairing: the reader flashes a sequence; it connects once the user confirms that it matches. */
    @Override
    public boolean initialize(Context context, Boolean scan, DeviceStatusHandler statusHandler, final LedPairingCallback callback) {
        if (activeDevice == null || !initialize(context)) {
            return false;
        }
        currentDeviceStatusHandler = statusHandler;
        mainHandler.post(() -> offerLedSequence(callback));
        return true;
    }

    private void offerLedSequence(final LedPairingCallback callback) {
        List<LedSequence> sequence = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            sequence.add(new LedSequence(LED_COLORS[random.nextInt(LED_COLORS.length)]));
        }
        callback.confirmLedSequence(sequence, new LedPairingConfirmationCallback() {
            @Override
            public void confirm() {
                callback.success();
                communicationManager.setCommunicationAdapter(reader);
                reader.open(activeDevice.getIdentifier(), connectionCallback);
            }

            @Override
            public void cancel() {
                callback.canceled();
            }

            @Override
            public void restartLedPairingSequence() {
                mainHandler.post(() -> offerLedSequence(callback));
            }
        });
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler statusHandler, CalibrationParameters calibrationParameters) {
        return initialize(context, statusHandler);
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler statusHandler, CommunicationAdapterInterface adapter) {
        return false;
    }

    @Override
    public boolean release() {
        ready = false;
        CommunicationAdapterInterface adapter = communicationManager.getCommunicationAdapter();
        if (adapter != null) {
            communicationManager.setCommunicationAdapter(null);
            adapter.close("", connectionCallback);
        }
        return true;
    }

    /** Audio jack readers pair by a passkey that both sides show. */
    @Override
    public void requestPairing(AudioJackPairingListener listener) {
        if (activeDevice == null || activeDevice.getConnectionType() != CommunicationType.AudioJack) {
            super.requestPairing(listener);
            return;
        }
        pairingListener = listener;
        String passkey = String.format("%06d", random.nextInt(1000000));
        listener.onPairConfirmation(passkey, passkey);
    }

    @Override
    public void confirmPairing(Boolean confirmed) {
        if (pairingListener == null) {
            return;
        }
        if (Boolean.TRUE.equals(confirmed)) {
            pairingListener.onPairSucceeded();
        } else {
            pairingListener.onPairFailed();
        }
        pairingListener = null;
    }
}
