// Stand-in for the React Native library package CameraRollPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.cameraroll;

import com.facebook.react.ReactPackage;

public class CameraRollPackage implements ReactPackage {
}
