// Stand-in for the React Native library package RNSentryPackage (React Native host, not served here):
// it registers no native modules or views.
package io.sentry.react;

import com.facebook.react.ReactPackage;

public class RNSentryPackage implements ReactPackage {
}
