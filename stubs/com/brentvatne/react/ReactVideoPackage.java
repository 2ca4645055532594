// Stand-in for the React Native library package ReactVideoPackage (React Native host, not served here):
// it registers no native modules or views.
package com.brentvatne.react;

import com.facebook.react.ReactPackage;

public class ReactVideoPackage implements ReactPackage {
}
