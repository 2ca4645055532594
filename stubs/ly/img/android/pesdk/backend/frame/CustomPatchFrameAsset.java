// Stand-in for the image SDK's patch frame (proprietary, not served): a layout mode and the top,
// left, right and bottom image groups.
package ly.img.android.pesdk.backend.frame;

public class CustomPatchFrameAsset {
    private final FrameLayoutMode layoutMode;
    private final FrameImageGroup top;
    private final FrameImageGroup left;
    private final FrameImageGroup right;
    private final FrameImageGroup bottom;

    public CustomPatchFrameAsset(FrameLayoutMode layoutMode, FrameImageGroup top, FrameImageGroup left,
                                 FrameImageGroup right, FrameImageGroup bottom) {
        this.layoutMode = layoutMode;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public FrameLayoutMode getLayoutMode() {
        return layoutMode;
    }

    public FrameImageGroup getTop() {
        return top;
    }

    public FrameImageGroup getLeft() {
        return left;
    }

    public FrameImageGroup getRight() {
        return right;
    }

    public FrameImageGroup getBottom() {
        return bottom;
    }
}
