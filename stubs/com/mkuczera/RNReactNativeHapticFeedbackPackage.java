// Stand-in for the React Native library package RNReactNativeHapticFeedbackPackage (React Native host, not served here):
// it registers no native modules or views.
package com.mkuczera;

import com.facebook.react.ReactPackage;

public class RNReactNativeHapticFeedbackPackage implements ReactPackage {
}
