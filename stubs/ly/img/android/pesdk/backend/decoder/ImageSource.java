// Stand-in for the image SDK's image source (proprietary, not served): an image named by a
// drawable resource id.
package ly.img.android.pesdk.backend.decoder;

public class ImageSource {
    private final int resourceId;

    private ImageSource(int resourceId) {
        this.resourceId = resourceId;
    }

    public static ImageSource create(int resourceId) {
        return new ImageSource(resourceId);
    }

    public int getResourceId() {
        return resourceId;
    }
}
