/*
 * Connects an image view to gesture handling and replaces its image scale type with one built by
 * ScaleTypeFactory from the current type. The view transformer is set even when imageView is null.
 * isInitialized becomes true only when the view's hierarchy had a non-null actual image scale type
 * to replace.
 */
package com.alrolio.nativecomponents.scaleview

import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.gestures.GestureHandler
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.ScaleTypeFactory
import com.alrolio.nativecomponents.scaleview.gestures.transformers.ReactImageViewTransformer

class ScaleViewInitializer(private val gestureHandler: GestureHandler,
                           private val verticalScrollListener: OnVerticalScrollListener) {

    var isInitialized : Boolean = false
        private set

    fun init(imageView: ReactImageView?) {
        gestureHandler.setViewTransformer(ReactImageViewTransformer(imageView, verticalScrollListener))

        imageView?.hierarchy?.run {
            val scaleType = actualImageScaleType
            if (scaleType != null) {
                actualImageScaleType = ScaleTypeFactory.create(scaleType)
                isInitialized = true
            }
        }
    }

}
