// Stand-in for react-native-notifications' AppLaunchHelper (React Native host, not served here):
// what a drawer uses to open the app; the project only constructs it.
package com.alrolio.reactnativenotifications.core;

public class AppLaunchHelper {
}
