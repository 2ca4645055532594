// Stand-in for the React Native library package RecaptchaEnterpriseReactNativePackage (React Native host, not served here):
// it registers no native modules or views.
package com.google.recaptchaenterprisereactnative;

import com.facebook.react.ReactPackage;

public class RecaptchaEnterpriseReactNativePackage implements ReactPackage {
}
