/*
 * The two runtime platforms named here: Windows desktop and Android.
 */
package com.fenterio.commerce;

public enum ECLEnvironment {
    WINDOWS_DESKTOP,
    ANDROID
}
