// Stand-in for the React Native library package OrientationPackage (React Native host, not served here):
// it registers no native modules or views.
package org.wonday.orientation;

import com.facebook.react.ReactPackage;

public class OrientationPackage implements ReactPackage {
}
