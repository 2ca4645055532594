// Stand-in for the React Native library package RNSharePackage (React Native host, not served here):
// it registers no native modules or views.
package cl.json;

import com.facebook.react.ReactPackage;

public class RNSharePackage implements ReactPackage {
}
