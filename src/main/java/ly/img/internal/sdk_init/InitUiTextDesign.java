/*
 * Registers six text design tool panels and their titles with UiState. The registration happens in
 * a static initializer, so it runs when the class is initialized, not as a step inside init.
 * Calling the empty init, as SDK_INIT does, is enough to initialize the class and run that block.
 * Each id is passed to both a PanelData holding the panel class and a TitleData holding a string
 * resource, so the two strings must match for a panel to get its title.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;
import ly.img.android.pesdk.ui.text_design.R;

abstract class InitUiTextDesign {
    /**
     * Deliberately empty. Invoking a static method initializes the class first, which runs the
     * UiState registrations below. The holder argument is not used.
     */
    static void init(SettingsHolderInterface shi) {
    }

    static {
        // The two legacy panels are registered before the current ones, with their own ids, so
        // both variants stay available by id.
        UiState.addPanel(new PanelData("imgly_tool_text_design_layout_legacy", LegacyTextDesignOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_layout_legacy", R.string.pesdk_textDesign_title_options));

        UiState.addPanel(new PanelData("imgly_tool_text_design_legacy", LegacyTextDesignToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_legacy", R.string.pesdk_textDesign_title_input));

        // The layout, options and color panels all use the title resource
        // pesdk_textDesign_title_options, while the two plain text design panels use
        // pesdk_textDesign_title_input.
        UiState.addPanel(new PanelData("imgly_tool_text_design_layout", TextDesignLayoutToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_layout", R.string.pesdk_textDesign_title_options));

        UiState.addPanel(new PanelData("imgly_tool_text_design_options", TextDesignOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_options", R.string.pesdk_textDesign_title_options));

        UiState.addPanel(new PanelData("imgly_tool_text_design_color", TextDesignColorToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_color", R.string.pesdk_textDesign_title_options));

        // This panel's id is the base name, imgly_tool_text_design. The other ids extend it with a
        // suffix, so it is the only one without one.
        UiState.addPanel(new PanelData("imgly_tool_text_design", TextDesignToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design", R.string.pesdk_textDesign_title_input));
    }
}
