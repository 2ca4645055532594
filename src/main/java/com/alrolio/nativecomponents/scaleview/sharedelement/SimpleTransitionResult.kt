package com.alrolio.nativecomponents.scaleview.sharedelement

/**
 * A transition listener for callers that need no result.
 */
class SimpleTransitionResult : SharedElementDelegate.TransitionListener {
    override fun onShowTransitionEnd() {}

    override fun onError() {}
}
