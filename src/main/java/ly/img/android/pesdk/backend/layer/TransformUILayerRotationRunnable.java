/*
 * A runnable of ThreadUtils' main-thread kind whose run only calls onFitRectInvalidAfterRotation
 * on the TransformUILayer given at construction.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread step of TransformUILayer's init replay.
 */
class TransformUILayerRotationRunnable extends ThreadUtils.MainThreadRunnable {
    final TransformUILayer layer;

    TransformUILayerRotationRunnable(TransformUILayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.onFitRectInvalidAfterRotation();
    }
}
