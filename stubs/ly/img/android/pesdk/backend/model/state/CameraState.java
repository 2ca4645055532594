// Stand-in for the image SDK's camera state (proprietary, not served).
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public class CameraState extends StateObservable {
    public void notifyIsReady() {
        dispatchEvent("IS_READY");
    }
}
