// Stand-in for the image SDK's transform settings (proprietary, not served): flip, rotation and
// crop aspect of the image.
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public class TransformSettings extends StateObservable {
    private boolean horizontalFlipped;
    private int rotation;
    private float aspect;

    public boolean isHorizontalFlipped() {
        return horizontalFlipped;
    }

    public void setHorizontalFlipped(boolean flipped) {
        horizontalFlipped = flipped;
        dispatchEvent("HORIZONTAL_FLIP");
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int degrees) {
        rotation = degrees;
        dispatchEvent("ROTATION");
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
        dispatchEvent("ASPECT");
    }
}
