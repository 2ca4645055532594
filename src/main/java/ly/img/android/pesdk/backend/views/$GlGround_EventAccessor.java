/*
 * Routes editor state events to a GlGround by mapping event names, written as StateClass.EVENT
 * strings, to small handlers. Each handler casts the target object to GlGround and calls one of
 * its methods. A synchrony table, a main-thread table, an empty worker-thread table and an init
 * handler are built once in the static initializer. They are then handed out unchanged by the
 * getters, so every accessor instance shares them.
 */
package ly.img.android.pesdk.backend.views;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $GlGround_EventAccessor implements EventAccessorInterface {
    /**
     * These are raw TreeMaps keyed by event name, so their entries are kept sorted by that string.
     */
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls;
    private static final TreeMap workerThreadCalls;
    /**
     * It is not final, but the only assignment is the one in the static block below.
     */
    private static EventAccessorInterface.Call initCall;

    static {
        // The explicit cast to Call is needed because the raw map's put takes Object, which cannot
        // serve as a lambda's target type.
        synchronyCalls.put("EditorShowState.PAUSE", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            // A pause flagged as coming from user interaction is dropped; only other pauses reach
            // onPauseEvent2. RESUME below applies the same filter.
            if (fromUserInteraction) return;
            ground.onPauseEvent2();
        });
        // The handlers for this event, EditorShowState.TRANSFORMATION,
        // LayerListSettings.PREVIEW_DIRTY and TransformSettings.CROP_RECT_TRANSLATE do nothing but
        // force a preview render.
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.previewForceRendering();
        });
        synchronyCalls.put("EditorShowState.RESUME", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            if (fromUserInteraction) return;
            ground.onResumeEvent2();
        });
        // This key is also in the main-thread table, so one TRANSFORMATION event reaches both
        // tables: here it forces a render, and there it calls onTransformationChanges.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.previewForceRendering();
        });
        synchronyCalls.put("LayerListSettings.BACKGROUND_COLOR", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            // The LayerListSettings model is taken from the event set at the time the handler
            // runs.
            ground.onSetBackgroundColor(eventSet.getStateModel(LayerListSettings.class));
        });
        synchronyCalls.put("LayerListSettings.LAYER_LIST", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            // The layer is attached first and the render is forced afterwards. The init handler
            // keeps the same order, because its combined render check comes after onAttachLayer.
            ground.onAttachLayer();
            ground.previewForceRendering();
        });
        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.previewForceRendering();
        });
        synchronyCalls.put("LoadState.SOURCE_INFO", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.onSourceLoaded(eventSet.getStateModel(LoadState.class));
        });
        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.previewForceRendering();
        });
        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("EditorShowState.PREVIEW_IS_READY", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.onPreviewRendered();
        });
        mainThreadCalls.put("EditorShowState.STAGE_OVERLAP", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.updateStageOverlap();
        });
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.onTransformationChanges(eventSet.getStateModel(EditorShowState.class));
        });
        mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", (EventAccessorInterface.Call) (eventSet, object, fromUserInteraction) -> {
            GlGround ground = (GlGround) object;
            ground.invalidate();
        });
        // This table is left empty, so no handler is registered under a worker-thread key.
        workerThreadCalls = new TreeMap();
        // The init handler tests each event name with hasInitCall and replays the matching work
        // once. Work that the main-thread table would do is posted through
        // ThreadUtils.runOnMainThread; everything else runs directly in the caller's thread. PAUSE
        // and RESUME are never replayed here.
        initCall = (eventSet, object, fromUserInteraction) -> {
            // The variable is declared final so the anonymous runnables below can capture it.
            final GlGround ground = (GlGround) object;
            if (eventSet.hasInitCall("EditorShowState.UI_OVERLAY_INVALID")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        ground.invalidate();
                    }
                });
            }
            if (eventSet.hasInitCall("LayerListSettings.BACKGROUND_COLOR")) {
                ground.onSetBackgroundColor(eventSet.getStateModel(LayerListSettings.class));
            }
            if (eventSet.hasInitCall("LoadState.SOURCE_INFO")) {
                ground.onSourceLoaded(eventSet.getStateModel(LoadState.class));
            }
            if (eventSet.hasInitCall("EditorShowState.TRANSFORMATION")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        // The EditorShowState model is read only when the posted runnable runs,
                        // not at the moment it is posted.
                        ground.onTransformationChanges(eventSet.getStateModel(EditorShowState.class));
                    }
                });
            }
            // Unlike its synchrony handler, this call does not force a render itself; the combined
            // check below does that.
            if (eventSet.hasInitCall("LayerListSettings.LAYER_LIST")) {
                ground.onAttachLayer();
            }
            if (eventSet.hasInitCall("EditorShowState.STAGE_OVERLAP")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        ground.updateStageOverlap();
                    }
                });
            }
            // The five events whose synchrony handlers force a render are folded into one test, so
            // the render runs at most once during init. For example, with both TRANSFORMATION and
            // LAYER_LIST present, previewForceRendering is called once rather than twice.
            if (eventSet.hasInitCall("EditorShowState.TRANSFORMATION") ||
                    eventSet.hasInitCall("EditorShowState.PREVIEW_DIRTY") ||
                    eventSet.hasInitCall("LayerListSettings.LAYER_LIST") ||
                    eventSet.hasInitCall("LayerListSettings.PREVIEW_DIRTY") ||
                    eventSet.hasInitCall("TransformSettings.CROP_RECT_TRANSLATE")) {
                ground.previewForceRendering();
            }
            if (eventSet.hasInitCall("EditorShowState.PREVIEW_IS_READY")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        ground.onPreviewRendered();
                    }
                });
            }
        };
    }

    /**
     * Each getter returns the shared static map itself, not a copy.
     */
    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public Call getInitCall() {
        return initCall;
    }
}
