// Stand-in for the React Native library package RNGoogleSigninPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativegooglesignin;

import com.facebook.react.ReactPackage;

public class RNGoogleSigninPackage implements ReactPackage {
}
