/*
 * Runs SDK_INIT.init on a fresh StateHandler and reads back, by id, what it registered in
 * AssetConfig: font paths and a nine-patch frame with its tiles. It then checks through UiState
 * that the text design colour tool has its panel class and English title.
 */
package ly.img.internal.sdk_init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.pesdk.assets.frame.basic.R;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void registersFontsFramesAndTextDesignPanels() {
        Context context = RuntimeEnvironment.getApplication();
        StateHandler settings = new StateHandler();
        SDK_INIT.init(settings);
        AssetConfig assets = settings.getSettingsModel(AssetConfig.class);

        // Font ids and file names need not match: the id imgly_font_nexa_script maps to the molle
        // file.
        assertEquals("fonts/imgly_font_lobster.otf", assets.getAssetMap(FontAsset.class).get("imgly_font_lobster").getFontPath());
        assertEquals("fonts/imgly_font_molle.ttf", assets.getAssetMap(FontAsset.class).get("imgly_font_nexa_script").getFontPath());

        FrameAsset dia = assets.getAssetMap(FrameAsset.class).get("imgly_frame_dia");
        CustomPatchFrameAsset patch = dia.getPatch();
        // The relative frame width must be exactly 0.075, since the delta is 0.
        assertEquals(0.075f, dia.getRelativeFrameWidth(), 0f);
        assertEquals(FrameLayoutMode.HorizontalInside, patch.getLayoutMode());
        assertEquals(FrameTileMode.Repeat, patch.getBottom().getMidTileMode());
        // The right side's end tile uses the bottom-right drawable; resolving it through the
        // context proves the resource exists in the test build.
        assertEquals(R.drawable.imgly_frame_dia_bottom_right, patch.getRight().getEnd().getResourceId());
        assertNotNull(context.getDrawable(patch.getRight().getEnd().getResourceId()));
        FrameAsset wood = assets.getAssetMap(FrameAsset.class).get("imgly_frame_wood_passepartout");
        // The passepartout frame's left side starts with its top-left drawable.
        assertEquals(R.drawable.imgly_frame_wood_passepartout_top_left, wood.getPatch().getLeft().getStart().getResourceId());

        // Panel class and title are looked up statically in UiState, not through the settings
        // handler passed to init.
        assertEquals(TextDesignColorToolPanel.class, UiState.getPanel("imgly_tool_text_design_color").getPanelClass());
        assertEquals("Text design options", context.getString(UiState.getTitle("imgly_tool_text_design_color").getTitleRes()));
    }
}
