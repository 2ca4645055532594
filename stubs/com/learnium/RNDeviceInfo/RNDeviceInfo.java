// Stand-in for the React Native library package RNDeviceInfo (React Native host, not served here):
// it registers no native modules or views.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {
}
