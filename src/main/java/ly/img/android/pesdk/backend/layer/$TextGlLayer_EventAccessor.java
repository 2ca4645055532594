package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Same routing as the text design accessor, but for TextGlLayer: flip is a synchrony call and
 * world transformation is a main-thread call.
 */
public class $TextGlLayer_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (Call) (caller, object, isMainThreadRunnable) ->
                (((TextGlLayer) object)).onFlipImage((ly.img.android.pesdk.backend.model.state.TransformSettings) caller.getStateModel(ly.img.android.pesdk.backend.model.state.TransformSettings.class)));
    }

    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (Call) (caller, object, isMainThreadRunnable) ->
                (((TextGlLayer) object)).onWorldTransformationChanged((EditorShowState) caller.getStateModel(EditorShowState.class)));
    }

    /**
     * No worker-thread handlers, so an empty map is returned, never null.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls = new TreeMap<>();


    /**
     * Replays the events the caller reports through hasInitCall. Transformation goes through
     * TextGlLayerTransformationRunnable to keep main-thread delivery; flip runs on the current
     * thread.
     */
    private static EventAccessorInterface.Call initCall = (caller, object, isMainThreadRunnable) -> {
        TextGlLayer checkedInstance = (TextGlLayer) object;

        if (caller.hasInitCall("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new TextGlLayerTransformationRunnable(checkedInstance, caller));
        }
        // Casts the state model to TransformSettings, so the caller must supply that model class.
        if (caller.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
            (checkedInstance).onFlipImage((ly.img.android.pesdk.backend.model.state.TransformSettings) caller.getStateModel(ly.img.android.pesdk.backend.model.state.TransformSettings.class));
        }
    };

    @Override
    public Map<String, EventAccessorInterface.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, EventAccessorInterface.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, EventAccessorInterface.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public EventAccessorInterface.Call getInitCall() {
        return initCall;
    }


}
