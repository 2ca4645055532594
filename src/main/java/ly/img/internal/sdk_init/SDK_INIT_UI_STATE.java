/*
 * Initializes the same module classes, in the same order as SDK_INIT, but without a settings
 * holder. Only their static initializers run here, which fill UiState as InitUiTextDesign does,
 * and no init(holder) method is called, so no asset map is touched.
 */
package ly.img.internal.sdk_init;

public abstract class SDK_INIT_UI_STATE {
    /**
     * A class literal such as InitUiTextDesign.class does not initialize the class by itself, so
     * each one is passed to forceInit to make its static block run.
     */
    public static void init() {
        forceInit(InitAssetsFontBasic.class);
        forceInit(InitUiText.class);
        forceInit(InitUiSticker.class);
        forceInit(InitUiFilter.class);
        forceInit(InitUiAdjustments.class);
        forceInit(InitAssetsStickerEmoticons.class);
        forceInit(InitUiTextDesign.class);
        forceInit(InitUiSpriteDuration.class);
        forceInit(InitUiFocus.class);
        forceInit(InitBackendTextDesign.class);
        forceInit(InitUiBrush.class);
        forceInit(InitBackendOverlay.class);
        forceInit(InitAssetsFilterBasic.class);
        forceInit(InitAssetsFontsTextDesign.class);
        forceInit(InitUiTransform.class);
        forceInit(InitAssetsStickerShape.class);
        forceInit(InitBackendFrame.class);
        forceInit(InitUiAll.class);
        forceInit(InitAssetsFrameBasic.class);
        forceInit(InitAssetsFontShared.class);
        forceInit(InitAssetsOverlayBasic.class);
        forceInit(InitUiOverlay.class);
        forceInit(InitUiFrame.class);
        forceInit(InitUiCore.class);
    }

    /**
     * Class.forName with initialize set to true and the class's own loader runs the static
     * initializer if it has not run yet. Only ClassNotFoundException is caught and ignored, so an
     * error thrown inside a static block, surfacing as ExceptionInInitializerError, still
     * propagates and stops the remaining calls.
     */
    private static void forceInit(Class cl) {
        try {
            Class.forName(cl.getName(), true, cl.getClassLoader());
        } catch (ClassNotFoundException e) {
        }
    }
}
