// Stand-in for the React Native library package CookieManagerPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.cookies;

import com.facebook.react.ReactPackage;

public class CookieManagerPackage implements ReactPackage {
}
