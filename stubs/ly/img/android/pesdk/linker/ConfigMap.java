// Stand-in for the image SDK's ConfigMap (proprietary, not served): assets kept by id, in the
// order they were added; an asset added again under the same id replaces the earlier one.
package ly.img.android.pesdk.linker;

import java.util.LinkedHashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

public class ConfigMap<T extends AbstractAsset> {
    private final LinkedHashMap<String, T> assets = new LinkedHashMap<>();

    public synchronized void add(T asset) {
        assets.put(asset.getId(), asset);
    }

    public synchronized T get(String id) {
        return assets.get(id);
    }
}
