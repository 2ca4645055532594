// Stand-in for the React Native library package FBSDKPackage (React Native host, not served here):
// it registers no native modules or views.
package com.facebook.reactnative.androidsdk;

import com.facebook.react.ReactPackage;

public class FBSDKPackage implements ReactPackage {
}
