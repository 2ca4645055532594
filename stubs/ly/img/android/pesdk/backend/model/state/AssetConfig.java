// Stand-in for the image SDK's asset config (proprietary, not served): one asset map per asset
// type.
package ly.img.android.pesdk.backend.model.state;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;
import ly.img.android.pesdk.linker.ConfigMap;

public class AssetConfig extends StateObservable {
    private final Map<Class<?>, ConfigMap<?>> assetMaps = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T extends AbstractAsset> ConfigMap<T> getAssetMap(Class<T> type) {
        return (ConfigMap<T>) assetMaps.computeIfAbsent(type, t -> new ConfigMap<T>());
    }
}
