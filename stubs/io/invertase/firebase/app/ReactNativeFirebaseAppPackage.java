// Stand-in for the React Native library package ReactNativeFirebaseAppPackage (React Native host, not served here):
// it registers no native modules or views.
package io.invertase.firebase.app;

import com.facebook.react.ReactPackage;

public class ReactNativeFirebaseAppPackage implements ReactPackage {
}
