// Stand-in for the React Native library package AuthBrowserPackage (React Native host, not served here):
// it registers no native modules or views.
package com.authbrowser;

import com.facebook.react.ReactPackage;

public class AuthBrowserPackage implements ReactPackage {
}
