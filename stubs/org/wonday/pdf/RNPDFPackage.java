// Stand-in for the React Native library package RNPDFPackage (React Native host, not served here):
// it registers no native modules or views.
package org.wonday.pdf;

import com.facebook.react.ReactPackage;

public class RNPDFPackage implements ReactPackage {
}
