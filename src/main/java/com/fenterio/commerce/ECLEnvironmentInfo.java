package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core implementation for the Environment Info. This class collects information
 * from the core library regarding its self, its modules and versions, and it's
 * runtime environment.
 *
 */
public class ECLEnvironmentInfo implements ECLEnvironmentInfoInterface {
    // Slf4j class logger
    private static final Logger classLogger = LoggerFactory.getLogger(ECLEnvironmentInfo.class);

    // CommerceLogger is a wrapper for Slf4j loggers.
    public static final CommerceLogger logger =
            CommerceLogger.getLogger(classLogger, ECLEnvironmentInfo.class.getName());

    // singleton instance
    private static ECLEnvironmentInfo instance;

    /**
     * This gets the singleton instance of EnvironmentInfo.
     * @return the singleton instance.
     */
    public static ECLEnvironmentInfo getEnvironmentInfo(CommerceFactory factory) {
        // The instance is created on the first call only. The factory passed to later calls is
        // ignored, so all version data comes from the first factory.
        if (instance == null) {
            instance = new ECLEnvironmentInfo(factory);
        }
        return instance;
    }

    // List of System Properties that are polled for Runtime Information.
    private final String [] systemPropertyNames = new String[] {"os.arch", "os.name", "os.version", "java.version",
            "java.vendor"};

    // List of Runtime Information.
    private final List<ECLRuntimeInfo> runtimeInformation;

    // List of versioned components
    private final List<ECLVersionInfo> componentVersions;

    private final CommerceFactory factory;

    // constructor fills Version and Runtime info.
    private ECLEnvironmentInfo(CommerceFactory factory) {
        this.factory = factory;
        // Both lists are collected once here and never refreshed. The getters hand out these same
        // lists.
        this.runtimeInformation = collectRuntimeInformation();
        this.componentVersions = collectComponentVersions();
    }

    // create and return the Runtime information.
    private List<ECLRuntimeInfo> collectRuntimeInformation() {
        List<ECLRuntimeInfo> info = new ArrayList<>();

        for(String systemPropertyName: systemPropertyNames) {
            // System.getProperty gives null for a property that is not set, so an entry may hold a
            // null value.
            info.add(new ECLRuntimeInfo(systemPropertyName, System.getProperty(systemPropertyName)));
        }

        return info;
    }

    // create and return component version information.
    private List<ECLVersionInfo> collectComponentVersions() {
        Set<List<ECLVersionInfo>> versionInfos = factory.getVersionInfo();
        List<ECLVersionInfo> versionInfoList = new ArrayList<>();

        // "commerce-core" is always the first entry. Factory entries come after it, in the set's
        // iteration order, then card readers, printers and check readers.
        versionInfoList.add(new ECLVersionInfo("commerce-core", ECLCoreInformation.getVersion()));

        for (List<ECLVersionInfo> versionInfoListEntry : versionInfos) {
            versionInfoList.addAll(versionInfoListEntry);
        }

        // Each device kind has its own try, so a failure in one kind does not hide the others.
        // Entries added before the exception stay in the list.
        try {
            // If Card Readers exist, then add them to the list
            Set<DeviceProvider<ECLCardReaderInterface>> cardReaders = factory.getCardReaders();
            if(cardReaders!=null) {
                for (DeviceProvider<ECLCardReaderInterface> provider : cardReaders) {
                    List<ECLVersionInfo> cardReaderProviderInfo = provider.getVersionInfos();
                    if (cardReaderProviderInfo!=null) {
                        versionInfoList.addAll(cardReaderProviderInfo);
                    }
                }
            }
        } catch(Exception e) {
            logger.info("failed to get card reader info");
        }

        try {
           // If Printers exist, then add them to the list
            Set<DeviceProvider<ECLPrinterInterface>> printers = factory.getPrinters();
            if(printers!=null) {
                for (DeviceProvider<ECLPrinterInterface> provider : printers) {
                    List<ECLVersionInfo> printerProviderInfo = provider.getVersionInfos();
                    if (printerProviderInfo!=null) {
                        versionInfoList.addAll(printerProviderInfo);
                    }
                }
            }
        } catch(Exception e) {
            logger.info("failed to get printer info");
        }

        try {
            // If Check Readers exist, then add them to the list
            Set<DeviceProvider<ECLCheckReaderInterface>> checkReaders = factory.getCheckReaders();
            if(checkReaders!=null) {
                for (DeviceProvider<ECLCheckReaderInterface> provider : checkReaders) {
                    List<ECLVersionInfo> checkReaderProviderInfo = provider.getVersionInfos();
                    if (checkReaderProviderInfo!=null) {
                        versionInfoList.addAll(checkReaderProviderInfo);
                    }
                }
            }
        } catch(Exception e) {
            logger.info("failed to get check reader info");
        }

        return versionInfoList;
    }

    /**
     * Get core installation component versions.
     *
     * @return a list versions and component names.
     */
    @Override
    public List<ECLVersionInfo> getComponentVersions(){
        return componentVersions;
    }

    /**
     * Get platform runtime information.
     *
     * @return List of runtime information.
     */
    @Override
    public List<ECLRuntimeInfo> getRuntimeInformation() {
        return runtimeInformation;
    }

    /**
     * The name match ignores case, so "OS.NAME" finds "os.name". Returns the first match, or null
     * when nothing matches.
     */
    public ECLRuntimeInfo findRuntimeInformationForName(String name) {

        for(ECLRuntimeInfo runtimeInfo : getRuntimeInformation()) {
            if(runtimeInfo.getName().equalsIgnoreCase(name))
                return runtimeInfo;
        }

        return null;

    }

}
