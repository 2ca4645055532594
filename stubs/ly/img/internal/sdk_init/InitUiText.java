// Stand-in for the image SDK's InitUiText module init (proprietary, not served); that module is not
// part of this build, so it registers nothing.
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

abstract class InitUiText {
    static void init(SettingsHolderInterface shi) {
    }
}
