// Stand-in for the image SDK's font asset (proprietary, not served): a font id and its path under
// the app's assets.
package ly.img.android.pesdk.backend.model.config;

public class FontAsset extends AbstractAsset {
    private final String fontPath;

    public FontAsset(String id, String fontPath) {
        super(id);
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }
}
