// Stand-in for the React Native library package ReactSliderPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.slider;

import com.facebook.react.ReactPackage;

public class ReactSliderPackage implements ReactPackage {
}
