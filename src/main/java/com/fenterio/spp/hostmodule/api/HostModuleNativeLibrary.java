package com.fenterio.spp.hostmodule.api;

/**
 * Loads the native libraries behind the host module JNI bridge, in a fixed order: the C++ runtime
 * first on Android, the host module API last.
 */
public class HostModuleNativeLibrary {

    /**
     * Check to see if we are running on an Android device.
     */
    private static boolean isAndroid()
    {
        // Either vendor property containing "android" counts, in any letter case; a missing
        // property is read as not Android instead of throwing.
        return System.getProperty("java.vm.vendor", "").toLowerCase().contains("android") ||
                System.getProperty("java.vendor", "").toLowerCase().contains("android");
    }

    /**
     * Attempt to load the specified native dynamic library.
     *
     * @param libraryName Name of the library to load.
     *
     * @return TRUE if the library is successfully loaded.  Otherwise FALSE.
     */
    private static boolean loadNativeDynamicLibrary(
            String libraryName
    ) {
        boolean returnCode = false;

        try {
            System.loadLibrary(libraryName);
            returnCode = true;
        } catch (UnsatisfiedLinkError sdkLoadError) {
            // A failure is only printed; loading of the remaining libraries still goes ahead.
            System.out.println("Error loading native library " + libraryName + " message:" + sdkLoadError.getMessage());
        }

        return returnCode;
    }

    /**
     * Load the native dynamic libraries needed by the SPP SDK
     */
    public static void loadNativeDynamicLibraries() {

        // Load the C++ shared runtime library if we are running on Android
        if (isAndroid()) {
            // Note, do not extend the C++ shared library name with the extension (IE, ".so" )
            loadNativeDynamicLibrary("c++_shared");
        }

        // Load the utilities library
        loadNativeDynamicLibrary("csdkutility");

        // Load the data formats library
        loadNativeDynamicLibrary("dataformats");

        // Finally load the library
        loadNativeDynamicLibrary("hostmodule-api");
    }
}
