/*
 * Carries a TextGlLayer and its event set to the main thread. run fetches EditorShowState from the
 * event set only when executed, then passes it to onWorldTransformationChanged.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

class TextGlLayerTransformationRunnable extends ThreadUtils.MainThreadRunnable {
    final TextGlLayer layer;
    final EventSetInterface eventSet;

    TextGlLayerTransformationRunnable(TextGlLayer layer, EventSetInterface eventSet) {
        super();
        this.layer = layer;
        this.eventSet = eventSet;
    }

    @Override
    public void run() {
        layer.onWorldTransformationChanged(eventSet.getStateModel(EditorShowState.class));
    }
}
