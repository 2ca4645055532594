// Stand-in for the React Native library package GoogleCastPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnative.googlecast;

import com.facebook.react.ReactPackage;

public class GoogleCastPackage implements ReactPackage {
}
