// Stand-in for the React Native library package BlurViewPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.blurview;

import com.facebook.react.ReactPackage;

public class BlurViewPackage implements ReactPackage {
}
