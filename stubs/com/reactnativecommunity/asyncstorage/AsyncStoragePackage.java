// Stand-in for the React Native library package AsyncStoragePackage (React Native host, not served here):
// it registers no native modules or views.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}
