// Stand-in for the image SDK's frame layout mode (proprietary, not served): which edge pair runs
// between the corners.
package ly.img.android.pesdk.backend.frame;

public enum FrameLayoutMode {
    HorizontalInside,
    VerticalInside
}
