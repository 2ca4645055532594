// Stand-in for the image SDK's editor GL stage (proprietary, not served): pauses and resumes,
// clears to the layer list's background colour; the SDK's layer rendering is not rebuilt.
package ly.img.android.pesdk.backend.views;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView;

public class GlGround extends ImgLyUISurfaceView {
    private volatile boolean isPaused;
    private volatile int backgroundColor = Color.BLACK;

    public GlGround(Context context) {
        super(context);
        getStateHandler().registerSettingsListener(this);
    }

    public boolean isPaused() {
        return isPaused;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    void onPauseEvent2() {
        isPaused = true;
    }

    void onResumeEvent2() {
        isPaused = false;
        render(true);
    }

    void previewForceRendering() {
        if (!isPaused) render(true);
    }

    void onSetBackgroundColor(LayerListSettings settings) {
        backgroundColor = settings.getBackgroundColor();
    }

    void onAttachLayer() {
        // no layers are drawn by this stand-in
    }

    void onSourceLoaded(LoadState loadState) {
        previewForceRendering();
    }

    void onPreviewRendered() {
        invalidate();
    }

    void updateStageOverlap() {
        requestLayout();
    }

    void onTransformationChanges(EditorShowState showState) {
        invalidate();
    }

    @Override
    public boolean glSetup() {
        return true;
    }

    @Override
    public void onDrawGl() {
        GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
                Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
