// Stand-in for the React Native library package SharedStoragePackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativesharedstorage;

import com.facebook.react.ReactPackage;

public class SharedStoragePackage implements ReactPackage {
}
