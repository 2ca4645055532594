// Stand-in for the image SDK's transform UI layer (proprietary, not served): keeps the world
// transformation and the crop aspect and rotation that its fit rect follows; drawing is not
// rebuilt.
package ly.img.android.pesdk.backend.layer;

import android.graphics.Matrix;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class TransformUILayer {
    private final StateHandler stateHandler;
    private final Matrix transformation = new Matrix();
    private float fitAspect;
    private int fitRotation;

    public TransformUILayer(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        stateHandler.registerSettingsListener(this);
    }

    public Matrix getTransformation() {
        return transformation;
    }

    public float getFitAspect() {
        return fitAspect;
    }

    public int getFitRotation() {
        return fitRotation;
    }

    void onTransformationUpdated(EditorShowState showState) {
        transformation.set(showState.getTransformation());
    }

    void onFitRectInvalidAfterAspectChange() {
        fitAspect = stateHandler.getStateModel(TransformSettings.class).getAspect();
    }

    void onFitRectInvalidAfterRotation() {
        fitRotation = stateHandler.getStateModel(TransformSettings.class).getRotation();
    }
}
