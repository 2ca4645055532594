package com.alrolio.nativecomponents.square

import com.facebook.react.ReactPackage

/**
 * The Square Point of Sale React package, for the Square application id it is given.
 */
class SquarePosPackage(private val applicationId: String) : ReactPackage
