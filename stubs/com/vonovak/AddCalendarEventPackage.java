// Stand-in for the React Native library package AddCalendarEventPackage (React Native host, not served here):
// it registers no native modules or views.
package com.vonovak;

import com.facebook.react.ReactPackage;

public class AddCalendarEventPackage implements ReactPackage {
}
