// Stand-in for the React Native library package RNCWebViewPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;

public class RNCWebViewPackage implements ReactPackage {
}
