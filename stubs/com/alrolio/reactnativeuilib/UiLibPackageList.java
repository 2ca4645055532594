// Stand-in for react-native-ui-lib's package list (React Native host, not served here): its
// native packages are not part of this build, so the list is empty.
package com.alrolio.reactnativeuilib;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class UiLibPackageList {
    public UiLibPackageList(Application application) {
    }

    public List<ReactPackage> getPackageList() {
        return Collections.emptyList();
    }
}
