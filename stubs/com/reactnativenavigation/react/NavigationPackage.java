// Stand-in for the React Native library package NavigationPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativenavigation.react;

import com.facebook.react.ReactPackage;

public class NavigationPackage implements ReactPackage {
}
