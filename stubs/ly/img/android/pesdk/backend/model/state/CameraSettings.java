// Stand-in for the image SDK's camera settings (proprietary, not served): the preview background
// colour as RGBA floats.
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public class CameraSettings extends StateObservable {
    private final float[] backgroundColor = {0f, 0f, 0f, 1f};

    public float[] getBackgroundColor() {
        return backgroundColor;
    }
}
