// Stand-in for the React Native library package WixReactNativeWebBrowserPackage (React Native host, not served here):
// it registers no native modules or views.
package com.wixreactnativewebbrowser;

import com.facebook.react.ReactPackage;

public class WixReactNativeWebBrowserPackage implements ReactPackage {
}
