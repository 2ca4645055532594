// Stand-in for the React Native library package ReactNativeBlobUtilPackage (React Native host, not served here):
// it registers no native modules or views.
package com.ReactNativeBlobUtil;

import com.facebook.react.ReactPackage;

public class ReactNativeBlobUtilPackage implements ReactPackage {
}
