// Stand-in for the React Native library package KeychainPackage (React Native host, not served here):
// it registers no native modules or views.
package com.oblador.keychain;

import com.facebook.react.ReactPackage;

public class KeychainPackage implements ReactPackage {
}
