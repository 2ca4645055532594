/*
 * Loads the program's native libraries into the JVM by name, adding the C++ shared runtime first
 * when running on Android. Each load is attempted on its own, and a failure is only reported.
 */
package com.fenterio.spp.hostmodule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pre-loads the native shared library files; c++_shared is loaded only on Android.
 */
public class NativeLibrary {

    private static final Logger logger = LoggerFactory.getLogger(NativeLibrary.class);

    /**
     * Checks both vendor properties with an empty-string default, so a missing property counts as
     * not Android rather than throwing.
     */
    private static boolean isAndroid() {
        return System.getProperty("java.vm.vendor", "").toLowerCase().contains("android")
                || System.getProperty("java.vendor", "").toLowerCase().contains("android");
    }

    /**
     * Returns false on UnsatisfiedLinkError after printing and logging it. The caller ignores the
     * result, so one missing library does not stop the loads that follow.
     */
    private static boolean loadNativeDynamicLibrary(String lib){
        try{
            System.loadLibrary(lib);
            return true;
        }catch (UnsatisfiedLinkError e){
            System.out.println("Error loading native library " + lib + " message:" + e.getMessage());
            logger.error("Error loading native library " + lib, e);
            return false;
        }
    }

    public static void loadNativeDynamicLibraries(){
        if(isAndroid()){
            loadNativeDynamicLibrary("c++_shared");
        }

        loadNativeDynamicLibrary("csdkutility");
        loadNativeDynamicLibrary("commercetlv");
        loadNativeDynamicLibrary("commercesecurity");
        loadNativeDynamicLibrary("pluginframework");
        loadNativeDynamicLibrary("dataformats");
        loadNativeDynamicLibrary("hostmodule-api");
        loadNativeDynamicLibrary("transport");
        loadNativeDynamicLibrary("hostmodule-manager");
        loadNativeDynamicLibrary("hostmodule-unifiedgateway-plugin");
        loadNativeDynamicLibrary("hostmodule-registrar-csdk");
    }
}
