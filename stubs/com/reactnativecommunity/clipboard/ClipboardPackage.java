// Stand-in for the React Native library package ClipboardPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.clipboard;

import com.facebook.react.ReactPackage;

public class ClipboardPackage implements ReactPackage {
}
