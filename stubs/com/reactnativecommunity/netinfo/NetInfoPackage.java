// Stand-in for the React Native library package NetInfoPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.netinfo;

import com.facebook.react.ReactPackage;

public class NetInfoPackage implements ReactPackage {
}
