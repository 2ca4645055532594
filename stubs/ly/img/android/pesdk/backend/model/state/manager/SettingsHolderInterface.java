// Stand-in for the image SDK's settings holder (proprietary, not served).
package ly.img.android.pesdk.backend.model.state.manager;

public interface SettingsHolderInterface {
    <T> T getSettingsModel(Class<T> type);
}
