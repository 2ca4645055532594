// Stand-in for the React Native library package MmkvPackage (React Native host, not served here):
// it registers no native modules or views.
package com.mrousavy.mmkv;

import com.facebook.react.ReactPackage;

public class MmkvPackage implements ReactPackage {
}
