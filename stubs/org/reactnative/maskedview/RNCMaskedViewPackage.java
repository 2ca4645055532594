// Stand-in for the React Native library package RNCMaskedViewPackage (React Native host, not served here):
// it registers no native modules or views.
package org.reactnative.maskedview;

import com.facebook.react.ReactPackage;

public class RNCMaskedViewPackage implements ReactPackage {
}
