/*
 * Provides one entry point that casts the supplied holder to SettingsHolderInterface and passes it
 * to each module's static init in a fixed order. Besides doing its own asset or UI setup, each
 * call also initializes its class, running static blocks such as the UiState registrations in
 * InitUiTextDesign.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

public abstract class SDK_INIT {

    /**
     * The parameter is typed Object, so the cast below is the only type check. A non-null argument
     * of another type throws ClassCastException before any module runs.
     */
    public static void init(Object shi) {
        SettingsHolderInterface officialSHI = (SettingsHolderInterface) shi;
        // Calls run in source order, starting with InitAssetsFontBasic and ending with InitUiCore.
        // Where two modules write the same map or UiState entry, this order decides which write
        // comes last.
        InitAssetsFontBasic.init(officialSHI);
        InitUiText.init(officialSHI);
        InitUiSticker.init(officialSHI);
        InitUiFilter.init(officialSHI);
        InitUiAdjustments.init(officialSHI);
        InitAssetsStickerEmoticons.init(officialSHI);
        InitUiTextDesign.init(officialSHI);
        InitUiSpriteDuration.init(officialSHI);
        InitUiFocus.init(officialSHI);
        InitBackendTextDesign.init(officialSHI);
        InitUiBrush.init(officialSHI);
        InitBackendOverlay.init(officialSHI);
        InitAssetsFilterBasic.init(officialSHI);
        InitAssetsFontsTextDesign.init(officialSHI);
        InitUiTransform.init(officialSHI);
        InitAssetsStickerShape.init(officialSHI);
        InitBackendFrame.init(officialSHI);
        InitUiAll.init(officialSHI);
        InitAssetsFrameBasic.init(officialSHI);
        InitAssetsFontShared.init(officialSHI);
        InitAssetsOverlayBasic.init(officialSHI);
        InitUiOverlay.init(officialSHI);
        InitUiFrame.init(officialSHI);
        InitUiCore.init(officialSHI);
    }
}
