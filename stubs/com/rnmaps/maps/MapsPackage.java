// Stand-in for the React Native library package MapsPackage (React Native host, not served here):
// it registers no native modules or views.
package com.rnmaps.maps;

import com.facebook.react.ReactPackage;

public class MapsPackage implements ReactPackage {
}
