package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.ReactPackage

/**
 * The scale view's React package.
 */
class ScaleViewPackage : ReactPackage
