// Stand-in for the image SDK's text design colour tool panel (proprietary, not served); its UI is
// not part of this build.
package ly.img.android.pesdk.ui.panels;

public class TextDesignColorToolPanel {
}
