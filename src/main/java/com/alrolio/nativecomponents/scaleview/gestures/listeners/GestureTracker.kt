/*
 * Each on* call overwrites the one stored gesture, so only the latest kind survives until clear
 * sets it back to NONE. SINGLE_TAP can be recorded but has no query of its own, so after a
 * confirmed tap all three checks read false.
 */
package com.alrolio.nativecomponents.scaleview.gestures.listeners

/**
 * Remembers the last gesture of the current touch sequence.
 */
class GestureTracker {
    private enum class Gesture { NONE, SCALE, SCROLL, FLING, SINGLE_TAP }

    private var lastGesture = Gesture.NONE

    val isLastGestureScale: Boolean get() = lastGesture == Gesture.SCALE
    val isLastGestureScroll: Boolean get() = lastGesture == Gesture.SCROLL
    val isLastGestureFling: Boolean get() = lastGesture == Gesture.FLING

    fun onScale() {
        lastGesture = Gesture.SCALE
    }

    fun onScroll() {
        lastGesture = Gesture.SCROLL
    }

    fun onFling() {
        lastGesture = Gesture.FLING
    }

    fun onSingleTapConfirmed() {
        lastGesture = Gesture.SINGLE_TAP
    }

    fun clear() {
        lastGesture = Gesture.NONE
    }
}
