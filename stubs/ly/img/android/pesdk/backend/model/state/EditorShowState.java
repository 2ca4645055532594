// Stand-in for the image SDK's editor show state (proprietary, not served): the world
// transformation of the editor stage.
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Matrix;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public class EditorShowState extends StateObservable {
    private final Matrix transformation = new Matrix();

    public Matrix getTransformation() {
        return transformation;
    }

    public void setTransformation(Matrix matrix) {
        transformation.set(matrix);
        dispatchEvent("TRANSFORMATION");
    }
}
