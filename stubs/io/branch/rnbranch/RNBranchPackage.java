// Stand-in for the React Native library package RNBranchPackage (React Native host, not served here):
// it registers no native modules or views.
package io.branch.rnbranch;

import com.facebook.react.ReactPackage;

public class RNBranchPackage implements ReactPackage {
}
