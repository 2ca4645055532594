// Stand-in for the image SDK's GL text layer (proprietary, not served): keeps the image flip and
// the world transformation it is told about; text drawing is not rebuilt.
package ly.img.android.pesdk.backend.layer;

import android.graphics.Matrix;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class TextGlLayer {
    private final Matrix worldTransformation = new Matrix();
    private volatile boolean horizontalFlipped;

    public TextGlLayer(StateHandler stateHandler) {
        stateHandler.registerSettingsListener(this);
    }

    public boolean isHorizontalFlipped() {
        return horizontalFlipped;
    }

    public Matrix getWorldTransformation() {
        return worldTransformation;
    }

    void onFlipImage(TransformSettings settings) {
        horizontalFlipped = settings.isHorizontalFlipped();
    }

    void onWorldTransformationChanged(EditorShowState showState) {
        worldTransformation.set(showState.getTransformation());
    }
}
