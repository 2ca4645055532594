package com.alrolio.nativecomponents.scaleview

interface OnVerticalScrollListener {
    /**
     * dy is the image's vertical offset from its resting place.
     */
    fun onVerticalScroll(dy: Float)
}
