/*
 * Holds the SDK's process-wide static state and entry points: a factory object that must be set
 * before account creation, version reporting or pin-entry setup, a UI framework reference, an
 * optional security helper and a custom TLV tag map. initialize logs version and system details
 * and sets the environment. It then loads the TLV dictionary and string resources, returning
 * either an error object or whatever StringManager returns. Account creation goes through the
 * factory's account creator and registers the result in AccountRegistry, or reports failure
 * through the dispatcher. Custom TLV tags are validated as a whole and replace the stored map only
 * when every entry passes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFramework;

import nornelin.content.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECLCommerce {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(ECLCommerce.class);
    public static final CommerceLogger logger = CommerceLogger.getLogger(slf4jLogger, ECLCommerce.class.getName());

    /**
     * Assigned by platform-specific initializers; the Android initializers reset it to null when
     * their security library fails to load.
     */
    protected static ISecIFHelper securityHelper;
    protected static ECLUiFramework uiFramework;
    /**
     * Public and mutable; createAccount, getVersionInformation and setPinEntryActivity dereference
     * it directly, so it must be assigned first, by setCommerceFactories or a platform
     * initializer.
     */
    public static CommerceFactory commerceFactories;
    /**
     * replaceCustomTlvList swaps in a new map rather than editing this one, except that an empty
     * or null request clears it in place.
     */
    private static Map<String, String> customTlvList = new HashMap<>();

    /**
     * Starts as the desktop value and is overwritten by each call to initialize(ECLEnvironment).
     */
    public static ECLEnvironment environment = ECLEnvironment.WINDOWS_DESKTOP;

    public static void setCommerceFactories(CommerceFactory factories) {
        commerceFactories = factories;
    }

    @CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
    public static void createAccount(ECLAccountListener createListener, ECLDispatcher coreDispatcher, ECLPaymentGatewayType accountType) {
        // The factory loads plugins for this gateway type first, and only afterwards is the
        // account creator fetched.
        commerceFactories.loadPlugins(accountType);
        ECLAccountInterface account = null;
        AccountCreator creator = commerceFactories.getAccountCreator();
        if (creator != null) {
            account = creator.createAccountIfAppropriate(createListener, coreDispatcher, accountType);
            if(account != null) {
                // A created account and its listener are stored in the AccountRegistry singleton,
                // chained through the return value of setAccountInterface.
                AccountRegistry.getInstance().setAccountInterface(account).setAccountListener(createListener);
            }
        }
        // Covers both a missing creator and a creator that returned null; the failure callback is
        // posted through the dispatcher rather than called directly, with a null account and the
        // invalid-listener code.
        if(account == null) {
            coreDispatcher.postRunnable(() -> {
                createListener.accountDidFailToInitialize(null, new ECLCommerceError(ECLCommerceError.Codes.ECLInvalidAccountListener));
            });
        }
    }

    /**
     * Builds one flat list: the core entry first, then the factory-supplied lists in the Set's
     * iteration order, then card readers, printers and check readers, skipping devices that report
     * null. For example, one factory list of two entries plus one reader reporting three entries
     * yields six items.
     */
    public static List<ECLVersionInfo> getVersionInformation() {
        Set<List<ECLVersionInfo>> versionInfos = commerceFactories.getVersionInfo();
        List<ECLVersionInfo> allVersions = new ArrayList<>();
        allVersions.add(new ECLVersionInfo("commerce-core", ECLCoreInformation.getVersion()));
        for(List<ECLVersionInfo> versionInfo: versionInfos) {
            allVersions.addAll(versionInfo);
        }
        for(DeviceProvider<ECLCardReaderInterface> reader: commerceFactories.getCardReaders()) {
            List<ECLVersionInfo> readerVersionInfos = reader.getVersionInfos();
            if(readerVersionInfos != null) {
                allVersions.addAll(readerVersionInfos);
            }
        }

        for(DeviceProvider<ECLPrinterInterface> printer: commerceFactories.getPrinters()) {
            List<ECLVersionInfo> printerVersionInfos = printer.getVersionInfos();
            if(printerVersionInfos != null) {
                allVersions.addAll(printerVersionInfos);
            }
        }
        for(DeviceProvider<ECLCheckReaderInterface> checkreader: commerceFactories.getCheckReaders()) {
            List<ECLVersionInfo> readerVersionInfos = checkreader.getVersionInfos();
            if(readerVersionInfos != null) {
                allVersions.addAll(readerVersionInfos);
            }
        }
        return allVersions;
    }

    public static ECCError initialize() {
        return initialize(ECLEnvironment.WINDOWS_DESKTOP);
    }

    @CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
    public static ECCError initialize(ECLEnvironment environmentParam) {
        logger.info("--------------------Commerce SDK--------------------");
        environment = environmentParam;
        // Any exception here, including one from an unset factory, is logged and ignored so
        // initialization continues.
        try {
            List<ECLVersionInfo> list = getVersionInformation();
            for (ECLVersionInfo info : list) {
                logger.info(info.toString());
            }
        } catch (Exception e) {
            logger.info("failed retrieving versions");
        }

        try {
            logger.info("Java Version: {}", System.getProperty("java.version"));
            logger.info("Java Vendor: {}", System.getProperty("java.vendor"));
            logger.info("OS: {}", System.getProperty("os.name"));
            logger.info("OS Arch: {}", System.getProperty("os.arch"));
            logger.info("OS Version: {}", System.getProperty("os.version"));
            logger.info("User Language: {}", System.getProperty("user.language"));
            logger.info("User Region: {}", System.getProperty("user.region"));
            logger.info("Http UserAgent: {}", System.getProperty("http.agent"));
            logger.info("CSDK Environment : {}", environment);
        } catch (Exception e) {
            logger.info("Exception when logging system properties");
        }
        // Only UnsatisfiedLinkError becomes an error code; after that the string manager is
        // initialized and its result is returned unchanged.
        try {
            TlvDictionaryTranslator.initialize();
        } catch (UnsatisfiedLinkError ule) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTlvLibraryNotFound);
        }

        return StringManager.initialize();
    }

    /**
     * Tags are validated and stored first; a rejected list stops initialization and leaves the
     * stored tags unchanged.
     */
    public static ECCError initialize(Map<String, String> tagList) {
        ECCError error = replaceCustomTlvList(tagList);
        if(error != null) {
            return error;
        } else {
            return initialize();
        }
    }

    /**
     * Returns null on success. Every key must pass ECLStringUtil.isNullOrEmpty, have a non-empty
     * value and appear in CustomTlvTags.sentinelValues, and the first entry that fails returns
     * ECLUnableToInitialize. Entries collect in a new map that replaces the stored one only after
     * all pass, so two valid tags plus one unknown tag leave the previous map untouched.
     */
    public static ECCError replaceCustomTlvList(Map<String, String> tagList) {
        Map<String, String> safeToCommitTagList = new HashMap<>();
        if(tagList != null && !tagList.isEmpty()) {
            for (String tagKey : tagList.keySet()) {
                if (!ECLStringUtil.isNullOrEmpty(tagKey, true) && tagList.get(tagKey) != null && !tagList.get(tagKey).isEmpty()){
                    if(CustomTlvTags.sentinelValues.contains(tagKey) && !safeToCommitTagList.containsKey(tagKey)) {
                        safeToCommitTagList.put(tagKey, tagList.get(tagKey));
                        logger.debug("adding tag to customTagList: {}", tagKey);
                    } else {
                        logger.error("tag: {} not customizable", tagKey);
                        return new ECLCommerceError(ECLCommerceError.Codes.ECLUnableToInitialize);
                    }
                } else {
                    logger.error("tagList missing values");
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLUnableToInitialize);
                }
            }
            customTlvList = safeToCommitTagList;
        } else {
            logger.debug("tagList param was empty, clearing custom tag list");
            // Clearing in place means views already returned by getCustomTlvList see the change,
            // whereas after a replacement those views keep showing the old map.
            customTlvList.clear();
        }
        return null;
    }

    public static Map<String, String> getCustomTlvList() {
        // Read-only view over the current map, not a copy.
        return Collections.unmodifiableMap(customTlvList);
    }

    /**
     * Falls back to a random UUID when no security helper is set.
     */
    public static String getUniqueDeviceId() {
        if(securityHelper != null) {
            return securityHelper.getUniqueDeviceID();
        }
        return UUID.randomUUID().toString();
    }

    //getters/setters
    public static void setPinEntryActivity(Activity activity) {
        // Delegates to the factory, which must already be set.
        commerceFactories.setPinEntryActivity(activity);
    }

    public static ECLUiFramework getUiFramework() {
        // Null unless a platform initializer created one.
        return uiFramework;
    }

}
