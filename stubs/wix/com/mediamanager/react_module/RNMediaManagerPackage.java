// Stand-in for the React Native library package RNMediaManagerPackage (React Native host, not served here):
// it registers no native modules or views.
package wix.com.mediamanager.react_module;

import com.facebook.react.ReactPackage;

public class RNMediaManagerPackage implements ReactPackage {
}
