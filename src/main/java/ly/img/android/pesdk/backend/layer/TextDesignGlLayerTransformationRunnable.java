/*
 * Wraps one call in a ThreadUtils main-thread runnable: the layer's onWorldTransformationChanged,
 * given the EditorShowState looked up from the event set.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread step of TextDesignGlLayer's init replay.
 */
class TextDesignGlLayerTransformationRunnable extends ThreadUtils.MainThreadRunnable {
    final TextDesignGlLayer layer;
    final EventSetInterface eventSet;

    TextDesignGlLayerTransformationRunnable(TextDesignGlLayer layer, EventSetInterface eventSet) {
        super();
        this.layer = layer;
        this.eventSet = eventSet;
    }

    @Override
    public void run() {
        // The state model is fetched when run executes, not at construction, so the layer sees the
        // state current at that moment.
        layer.onWorldTransformationChanged(eventSet.getStateModel(EditorShowState.class));
    }
}
