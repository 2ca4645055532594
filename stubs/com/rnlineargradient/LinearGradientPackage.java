// Stand-in for the React Native library package LinearGradientPackage (React Native host, not served here):
// it registers no native modules or views.
package com.rnlineargradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}
