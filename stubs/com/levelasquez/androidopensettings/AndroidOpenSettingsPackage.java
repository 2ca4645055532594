// Stand-in for the React Native library package AndroidOpenSettingsPackage (React Native host, not served here):
// it registers no native modules or views.
package com.levelasquez.androidopensettings;

import com.facebook.react.ReactPackage;

public class AndroidOpenSettingsPackage implements ReactPackage {
}
