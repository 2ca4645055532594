// Stand-in for the ROAM reader SDK's entry point RoamReaderUnifiedAPI: hands out the device manager of a
// reader model and repackages firmware files.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.RepackageCallback;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.valnetia.roamreaderunifiedapi.emvreaders.ReaderDeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.MobyTapDeviceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Map;

public class RoamReaderUnifiedAPI {
    private static final Map<DeviceType, DeviceManager> managers = new EnumMap<>(DeviceType.class);

    /** One manager per model, kept for later calls. */
    public static synchronized DeviceManager getDeviceManager(DeviceType type) {
        if (type == DeviceType.MOBYTAP) {
            return MobyTapDeviceManager.getInstance();
        }
        DeviceManager manager = managers.get(type);
        if (manager == null) {
            manager = new ReaderDeviceManager(type);
            managers.put(type, manager);
        }
        return manager;
    }

    public static String getApiVersion() {
        return "stand-in 1.0";
    }

    /** Writes the firmware file for the reader to the target path; the callback tells whether that worked. */
    public static void repackageUnsFile(String sourcePath, String targetPath, ReaderVersionInfo readerVersionInfo,
                                        RepackageCallback callback) {
        boolean success;
        try {
            Files.copy(new File(sourcePath).toPath(), new File(targetPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            success = true;
        } catch (IOException e) {
            success = false;
        }
        callback.onComplete(success);
    }
}
