// Stand-in for the React Native library package RNGestureHandlerPackage (React Native host, not served here):
// it registers no native modules or views.
package com.swmansion.gesturehandler;

import com.facebook.react.ReactPackage;

public class RNGestureHandlerPackage implements ReactPackage {
}
