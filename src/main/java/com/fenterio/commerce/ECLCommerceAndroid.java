/*
 * Android entry points that prepare the shared static state before running the common
 * initialization. The full path loads the security library through an AndroidSecIFHelper and
 * builds the default Android factory. It then checks whether an account class's runtime name still
 * contains its simple name, runs root detection only when it does not, and reflectively creates
 * the UI framework for an AndroidContext. The simulator path uses the simulator factory, runs root
 * detection every time and finishes with the desktop-default initialize. A failing step returns an
 * error and skips the rest, and the tag-list overload validates tags before any of this.
 */
package com.fenterio.commerce;

import android.app.Application;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFramework;

import nornelin.NornelinAndroidModule;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
import nornelin.security.android.AndroidRootDetection;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECLCommerceAndroid extends ECLCommerce {
    private static final String securityLibraryName = "commercesecurity";
    private static final String convergeAccountClassName = "com.fenterio.commerce.ConvergeAccount";
    private static final String convergeAccountSimpleName = "ConvergeAccount";
    private static final String unifiedGatewayAccountClassName = "com.fenterio.commerce.UnifiedGatewayAccount";
    private static final String unifiedGatewayAccountSimpleName = "UnifiedGatewayAccount";
    private static final String uiFrameworkImplClassName = "com.fenterio.commerce.uiframework.ECLUiFrameworkAndroidImplementation";
    private static final Logger slf4jLogger = LoggerFactory.getLogger(ECLCommerceAndroid.class);
    private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jLogger, ECLCommerceAndroid.class.getName());
    private static AndroidRootDetection rootDetection;

    public static ECCError initialize(Application application, Context context) {
        // The helper is assigned to the shared field inside the call; on failure it is reset to
        // null so getUniqueDeviceId falls back instead of using a helper whose library did not
        // load.
        boolean securityLibraryLoaded = SecurityHelper.init(securityHelper = new AndroidSecIFHelper(application), securityLibraryName);
        if(!securityLibraryLoaded){
            securityHelper = null;
            return new ECLCommerceError(ECLCommerceError.Codes.ECLSecurityLibraryNotFound);
        }

        NornelinAndroidModule nornelinAndroidModule = new NornelinAndroidModule(application);
        commerceFactories = CommerceFactoryAndroidDefaultImplementation.builder()
                .nornelinAndroidModule(nornelinAndroidModule)
                .build();

        // If ConvergeAccount cannot be loaded, UnifiedGatewayAccount is tried; if neither loads,
        // the flag is set to true and root detection runs.
        boolean runningObfuscated;
        try {
            runningObfuscated = isRunningObfuscated(convergeAccountClassName, convergeAccountSimpleName);
        } catch (ClassNotFoundException cnfe) {
            try {
                runningObfuscated = isRunningObfuscated(unifiedGatewayAccountClassName, unifiedGatewayAccountSimpleName);
            } catch (ClassNotFoundException e) {
                logger.info("running obfuscated version");
                runningObfuscated = true;
            }
        }
        // root detection only applies to obfuscated builds
        if (runningObfuscated) {
            // The detector takes the factory's context, so the factory must be built first; a
            // rooted device clears the field and fails initialization.
            rootDetection = new AndroidRootDetection(commerceFactories.getContext());
            if (rootDetection.isRooted()) {
                rootDetection = null;
                return new ECLCommerceError(ECLCommerceError.Codes.ECLDeviceRooted);
            }
        }


        // The class is looked up by name without being initialized and is built with the wrapped
        // android.content.Context; any failure only logs a warning and leaves uiFramework as it
        // was.
        if (context instanceof AndroidContext) {
            try {
                Class<?> uiFrameworkClass = Class.forName(uiFrameworkImplClassName, false,  ECLCommerceAndroid.class.getClassLoader());
                Constructor<?> constructor = uiFrameworkClass.getDeclaredConstructor(android.content.Context.class);
                Object obj = constructor.newInstance(((AndroidContext)context).getContext());

                if (obj instanceof ECLUiFramework) {
                    uiFramework = (ECLUiFramework)obj;
                    logger.info("ui Framework instance is created");
                }
            } catch (Exception e) {
                logger.warn("failed to create ui Framework instance {}", uiFrameworkImplClassName);
            }
        }

        // Runs the shared initialization with the Android environment and returns its result.
        return ECLCommerce.initialize(ECLEnvironment.ANDROID);
    }

    /**
     * Returns false when the loaded class's name still contains the simple name, as
     * com.fenterio.commerce.ConvergeAccount contains ConvergeAccount, and true otherwise; a
     * missing class propagates ClassNotFoundException to the caller.
     */
    private static boolean isRunningObfuscated(String className, String simpleName) throws ClassNotFoundException {
        String nameToTest = Class.forName(className).getName();
        logger.info(nameToTest);
        if (nameToTest.contains(simpleName)) {
            logger.info("running debug version {}", className);
            return false;
        } else {
            logger.info("running obfuscated version {}", simpleName);
            return true;
        }

    }


    /**
     * An invalid tag list is rejected before any Android setup runs.
     */
    public static ECCError initialize(Application application, Context context, Map<String, String> tagList) {
        ECCError error = replaceCustomTlvList(tagList);
        if(error != null) {
            return error;
        } else {
            return initialize(application, context);
        }
    }

    public static ECCError initializeSimulator(Application application) {
        boolean securityLibraryLoaded = SecurityHelper.init(securityHelper = new AndroidSecIFHelper(application), securityLibraryName);
        if(!securityLibraryLoaded){
            securityHelper = null;
            return new ECLCommerceError(ECLCommerceError.Codes.ECLSecurityLibraryNotFound);
        }

        NornelinAndroidModule nornelinAndroidModule = new NornelinAndroidModule(application);
        commerceFactories = CommerceFactoriesAndroidSimulator.builder()
                        .nornelinAndroidModule(nornelinAndroidModule)
                        .build();
        // Unlike the full path, root detection here runs unconditionally.
        rootDetection = new AndroidRootDetection(commerceFactories.getContext());
        if (rootDetection.isRooted()) {
            rootDetection = null;
            return new ECLCommerceError(ECLCommerceError.Codes.ECLDeviceRooted);
        }

        return initialize();
    }
}
