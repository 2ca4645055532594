/*
 * Routes named state-change events to a TextDesignGlLayer through three static maps named for
 * their delivery mode. The horizontal flip sits in the synchronous map, the world transformation
 * in the main-thread map, and the worker-thread map is empty. Each handler casts the target object
 * to TextDesignGlLayer and passes it the state model that the event set supplies for that event.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TextDesignGlLayer_EventAccessor implements EventAccessorInterface {
    /**
     * Keys are strings of the form "StateClass.EVENT". The map is static, so every instance of
     * this accessor shares it.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (eventSet, object, fromUserInteraction) ->
                ((TextDesignGlLayer) object).onFlipImage(eventSet.getStateModel(TransformSettings.class)));
    }

    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (eventSet, object, fromUserInteraction) ->
                ((TextDesignGlLayer) object).onWorldTransformationChanged(eventSet.getStateModel(EditorShowState.class)));
    }

    /**
     * Left empty, so no handler of this layer is ever looked up under worker-thread delivery.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls = new TreeMap<>();


    /**
     * Replays only the events the event set flags with hasInitCall. The transformation handler is
     * handed to the main thread, while the flip runs inline and does not wait for it.
     */
    private static EventAccessorInterface.Call initCall = (eventSet, object, fromUserInteraction) -> {
        // The cast fails with a ClassCastException if this accessor is given any other object,
        // before any handler runs.
        TextDesignGlLayer checkedInstance = (TextDesignGlLayer) object;

        if (eventSet.hasInitCall("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new TextDesignGlLayerTransformationRunnable(checkedInstance, eventSet));
        }
        // Because the transformation handler is only queued above, the flip can reach the layer
        // before the transformation update does.
        if (eventSet.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
            checkedInstance.onFlipImage(eventSet.getStateModel(TransformSettings.class));
        }
    };

    @Override
    public Map<String, EventAccessorInterface.Call> getSynchronyCalls() {
        // Returns the shared static map itself, so changing it changes dispatch for every layer
        // using this accessor.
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
