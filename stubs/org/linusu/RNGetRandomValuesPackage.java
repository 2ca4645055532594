// Stand-in for the React Native library package RNGetRandomValuesPackage (React Native host, not served here):
// it registers no native modules or views.
package org.linusu;

import com.facebook.react.ReactPackage;

public class RNGetRandomValuesPackage implements ReactPackage {
}
