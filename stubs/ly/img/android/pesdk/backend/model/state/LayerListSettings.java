// Stand-in for the image SDK's layer list settings (proprietary, not served): here only the
// stage background colour.
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public class LayerListSettings extends StateObservable {
    private int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        dispatchEvent("BACKGROUND_COLOR");
    }
}
