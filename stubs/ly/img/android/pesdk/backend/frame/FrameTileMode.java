// Stand-in for the image SDK's frame tile mode (proprietary, not served): how an edge image fills
// its length.
package ly.img.android.pesdk.backend.frame;

public enum FrameTileMode {
    Repeat,
    Stretch
}
