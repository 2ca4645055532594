package com.alrolio.nativecomponents.i18n;

import com.facebook.react.ReactPackage;

/**
 * The app's package for its JS side; its native modules are not part of this build, so it registers none.
 */
public class WixRTLPackage implements ReactPackage {
}
