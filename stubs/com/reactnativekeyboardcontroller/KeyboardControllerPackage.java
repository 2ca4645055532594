// Stand-in for the React Native library package KeyboardControllerPackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativekeyboardcontroller;

import com.facebook.react.ReactPackage;

public class KeyboardControllerPackage implements ReactPackage {
}
