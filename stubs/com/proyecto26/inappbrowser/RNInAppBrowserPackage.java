// Stand-in for the React Native library package RNInAppBrowserPackage (React Native host, not served here):
// it registers no native modules or views.
package com.proyecto26.inappbrowser;

import com.facebook.react.ReactPackage;

public class RNInAppBrowserPackage implements ReactPackage {
}
