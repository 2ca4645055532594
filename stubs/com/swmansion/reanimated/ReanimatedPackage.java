// Stand-in for the React Native library package ReanimatedPackage (React Native host, not served here):
// it registers no native modules or views.
package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

public class ReanimatedPackage implements ReactPackage {
}
