// Stand-in for the React Native library package LottiePackage (React Native host, not served here):
// it registers no native modules or views.
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

public class LottiePackage implements ReactPackage {
}
