// Stand-in for the React Native library package RSSignatureCapturePackage (React Native host, not served here):
// it registers no native modules or views.
package com.rssignaturecapture;

import com.facebook.react.ReactPackage;

public class RSSignatureCapturePackage implements ReactPackage {
}
