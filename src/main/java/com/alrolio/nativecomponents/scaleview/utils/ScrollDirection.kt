/*
 * Maps the sign of a vertical velocity to UP or DOWN.
 */
package com.alrolio.nativecomponents.scaleview.utils

enum class ScrollDirection {
    UP, DOWN;

    companion object {
        /**
         * A zero velocity counts as UP.
         */
        fun fromVelocity(velocityY: Float): ScrollDirection = if (velocityY > 0) DOWN else UP
    }
}
