// Stand-in for the React Native library package RNFSPackage (React Native host, not served here):
// it registers no native modules or views.
package com.rnfs;

import com.facebook.react.ReactPackage;

public class RNFSPackage implements ReactPackage {
}
