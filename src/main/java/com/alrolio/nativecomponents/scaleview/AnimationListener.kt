/*
 * Called by AnimatorCreator once the target scale type is installed.
 */
package com.alrolio.nativecomponents.scaleview

interface AnimationListener {
    fun onAnimationEnd()
}
