// Stand-in for the React Native library package RNImageRounderPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactlibrary;

import com.facebook.react.ReactPackage;

public class RNImageRounderPackage implements ReactPackage {
}
