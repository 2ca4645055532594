// Stand-in for the image SDK's frame image group (proprietary, not served): one edge of a frame,
// its middle image with a tile mode and, on the sides, the two corner images.
package ly.img.android.pesdk.backend.frame;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FrameImageGroup {
    private final ImageSource start;
    private final ImageSource mid;
    private final FrameTileMode midTileMode;
    private final ImageSource end;

    public FrameImageGroup(ImageSource mid, FrameTileMode midTileMode) {
        this(null, mid, midTileMode, null);
    }

    public FrameImageGroup(ImageSource start, ImageSource mid, FrameTileMode midTileMode, ImageSource end) {
        this.start = start;
        this.mid = mid;
        this.midTileMode = midTileMode;
        this.end = end;
    }

    public ImageSource getStart() {
        return start;
    }

    public ImageSource getMid() {
        return mid;
    }

    public FrameTileMode getMidTileMode() {
        return midTileMode;
    }

    public ImageSource getEnd() {
        return end;
    }
}
