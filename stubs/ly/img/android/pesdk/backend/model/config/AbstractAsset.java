// Stand-in for the image SDK's asset base (proprietary, not served): an asset is found by its id.
package ly.img.android.pesdk.backend.model.config;

public abstract class AbstractAsset {
    private final String id;

    protected AbstractAsset(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
