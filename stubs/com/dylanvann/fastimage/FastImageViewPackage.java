// Stand-in for the React Native library package FastImageViewPackage (React Native host, not served here):
// it registers no native modules or views.
package com.dylanvann.fastimage;

import com.facebook.react.ReactPackage;

public class FastImageViewPackage implements ReactPackage {
}
