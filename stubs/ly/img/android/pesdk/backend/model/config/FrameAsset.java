// Stand-in for the image SDK's frame asset (proprietary, not served): a frame id, its patch
// images and the frame width relative to the image.
package ly.img.android.pesdk.backend.model.config;

import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;

public class FrameAsset extends AbstractAsset {
    private final CustomPatchFrameAsset patch;
    private final float relativeFrameWidth;

    public FrameAsset(String id, CustomPatchFrameAsset patch, float relativeFrameWidth) {
        super(id);
        this.patch = patch;
        this.relativeFrameWidth = relativeFrameWidth;
    }

    public CustomPatchFrameAsset getPatch() {
        return patch;
    }

    public float getRelativeFrameWidth() {
        return relativeFrameWidth;
    }
}
