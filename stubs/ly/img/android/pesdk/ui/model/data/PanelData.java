// Stand-in for the image SDK's tool panel entry (proprietary, not served): a tool id and the
// panel class that shows it.
package ly.img.android.pesdk.ui.model.data;

public class PanelData {
    private final String id;
    private final Class<?> panelClass;

    public PanelData(String id, Class<?> panelClass) {
        this.id = id;
        this.panelClass = panelClass;
    }

    public String getId() {
        return id;
    }

    public Class<?> getPanelClass() {
        return panelClass;
    }
}
