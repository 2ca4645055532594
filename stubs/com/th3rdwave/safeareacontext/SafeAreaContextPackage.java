// Stand-in for the React Native library package SafeAreaContextPackage (React Native host, not served here):
// it registers no native modules or views.
package com.th3rdwave.safeareacontext;

import com.facebook.react.ReactPackage;

public class SafeAreaContextPackage implements ReactPackage {
}
