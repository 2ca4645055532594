// Stand-in for the image SDK's UI state registry (proprietary, not served): the tool panels and
// titles that the UI modules register, by tool id.
package ly.img.android.pesdk.ui.model.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;

public class UiState {
    private static final Map<String, PanelData> panels = new ConcurrentHashMap<>();
    private static final Map<String, TitleData> titles = new ConcurrentHashMap<>();

    public static void addPanel(PanelData panel) {
        panels.put(panel.getId(), panel);
    }

    public static void addTitle(TitleData title) {
        titles.put(title.getId(), title);
    }

    public static PanelData getPanel(String id) {
        return panels.get(id);
    }

    public static TitleData getTitle(String id) {
        return titles.get(id);
    }
}
