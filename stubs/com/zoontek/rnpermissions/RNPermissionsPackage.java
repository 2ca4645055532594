// Stand-in for the React Native library package RNPermissionsPackage (React Native host, not served here):
// it registers no native modules or views.
package com.zoontek.rnpermissions;

import com.facebook.react.ReactPackage;

public class RNPermissionsPackage implements ReactPackage {
}
