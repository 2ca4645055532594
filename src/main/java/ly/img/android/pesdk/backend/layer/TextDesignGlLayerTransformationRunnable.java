package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread step of TextDesignGlLayer's init replay.
 */
class TextDesignGlLayerTransformationRunnable extends ThreadUtils.MainThreadRunnable {
    final TextDesignGlLayer layer;
    final EventSetInterface caller;

    TextDesignGlLayerTransformationRunnable(TextDesignGlLayer layer, EventSetInterface caller) {
        super();
        this.layer = layer;
        this.caller = caller;
    }

    @Override
    public void run() {
        layer.onWorldTransformationChanged((EditorShowState) caller.getStateModel(EditorShowState.class));
    }
}
