package com.alrolio

import com.reactnativenavigation.NavigationApplication

/**
 * The running app's own details, read from its package.
 */
object AppInfo {
    val versionName: String
        get() = NavigationApplication.instance.run { packageManager.getPackageInfo(packageName, 0).versionName!! }
}
