package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread step of TextGlLayer's init replay.
 */
class TextGlLayerTransformationRunnable extends ThreadUtils.MainThreadRunnable {
    final TextGlLayer layer;
    final EventSetInterface caller;

    TextGlLayerTransformationRunnable(TextGlLayer layer, EventSetInterface caller) {
        super();
        this.layer = layer;
        this.caller = caller;
    }

    @Override
    public void run() {
        // EditorShowState is read when this runs, not when it is built, so it reflects the state
        // at that moment.
        layer.onWorldTransformationChanged((EditorShowState) caller.getStateModel(EditorShowState.class));
    }
}
