// Stand-in for the React Native library package SvgPackage (React Native host, not served here):
// it registers no native modules or views.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}
