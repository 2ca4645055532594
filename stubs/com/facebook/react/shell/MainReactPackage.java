// Stand-in for the React Native library package MainReactPackage (React Native host, not served here):
// it registers no native modules or views.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
