// Stand-in for the React Native library package RNDateTimePickerPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactcommunity.rndatetimepicker;

import com.facebook.react.ReactPackage;

public class RNDateTimePickerPackage implements ReactPackage {
}
