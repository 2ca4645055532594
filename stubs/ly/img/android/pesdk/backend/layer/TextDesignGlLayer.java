// Stand-in for the image SDK's GL text design layer (proprietary, not served): a text layer whose
// design art is not drawn here.
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class TextDesignGlLayer extends TextGlLayer {
    public TextDesignGlLayer(StateHandler stateHandler) {
        super(stateHandler);
    }
}
