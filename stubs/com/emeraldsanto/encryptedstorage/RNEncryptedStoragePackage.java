// Stand-in for the React Native library package RNEncryptedStoragePackage (React Native host, not served here):
// it registers no native modules or views.
package com.emeraldsanto.encryptedstorage;

import com.facebook.react.ReactPackage;

public class RNEncryptedStoragePackage implements ReactPackage {
}
