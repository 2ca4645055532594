// Stand-in for the React Native library package SoundPackage (React Native host, not served here):
// it registers no native modules or views.
package com.zmxv.RNSound;

import com.facebook.react.ReactPackage;

public class SoundPackage implements ReactPackage {
}
