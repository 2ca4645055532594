/*
 * Maps event names to TextGlLayer handlers in the same layout as the text design layer. The
 * horizontal flip is delivered synchronously with TransformSettings, and the world transformation
 * is delivered on the main thread with EditorShowState. No worker-thread handlers are registered.
 * At init, TextGlLayerTransformationRunnable queues the transformation handler, which reads its
 * state model only when it runs.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TextGlLayer_EventAccessor implements EventAccessorInterface {
    /**
     * Sorted by key string; "TransformSettings.HORIZONTAL_FLIP" is its only entry, and nothing
     * here adds to it after class initialisation.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (eventSet, object, fromUserInteraction) ->
                ((TextGlLayer) object).onFlipImage(eventSet.getStateModel(TransformSettings.class)));
    }

    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (eventSet, object, fromUserInteraction) ->
                ((TextGlLayer) object).onWorldTransformationChanged(eventSet.getStateModel(EditorShowState.class)));
    }

    /**
     * Stays empty, so getWorkerThreadCalls returns a map with no entries.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls = new TreeMap<>();


    /**
     * Replays the events the event set reports through hasInitCall. Transformation goes through
     * TextGlLayerTransformationRunnable to keep main-thread delivery; flip runs on the current
     * thread.
     */
    private static EventAccessorInterface.Call initCall = (eventSet, object, fromUserInteraction) -> {
        // A wrong object type fails on this cast, so neither replayed event reaches any layer.
        TextGlLayer checkedInstance = (TextGlLayer) object;

        if (eventSet.hasInitCall("EditorShowState.TRANSFORMATION")) {
            // The runnable holds the event set rather than a state model, so
            // onWorldTransformationChanged gets whatever EditorShowState the set returns at the
            // moment the main thread executes it.
            ThreadUtils.runOnMainThread(new TextGlLayerTransformationRunnable(checkedInstance, eventSet));
        }
        // Reads the state model as TransformSettings, so the event set must supply that model class.
        if (eventSet.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
            checkedInstance.onFlipImage(eventSet.getStateModel(TransformSettings.class));
        }
    };

    @Override
    public Map<String, EventAccessorInterface.Call> getSynchronyCalls() {
        // Hands out the static map, not a copy; all layers of this type share it.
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
