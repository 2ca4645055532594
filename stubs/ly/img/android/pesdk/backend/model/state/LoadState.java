// Stand-in for the image SDK's load state (proprietary, not served): raises SOURCE_INFO when the
// source image is known; the decoder is not part of this build.
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public class LoadState extends StateObservable {
}
