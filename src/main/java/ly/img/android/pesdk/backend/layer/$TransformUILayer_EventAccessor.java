/*
 * Dispatches events to a TransformUILayer with the thread split reversed from the text layers. The
 * transformation update runs synchronously with the EditorShowState model. Aspect and rotation
 * changes go to the main-thread map and call argument-less handlers that only mark the fit
 * rectangle invalid. The init call follows the same split: the transformation runs inline, and the
 * aspect and rotation handlers are wrapped in runnables for the main thread.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TransformUILayer_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<>();

    static {
        // Only handler here that takes a state model; the aspect and rotation handlers receive
        // nothing from the event set.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (eventSet, object, fromUserInteraction) ->
                ((TransformUILayer) object).onTransformationUpdated(eventSet.getStateModel(EditorShowState.class)));
    }

    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls = new TreeMap<>();

    static {
        // Both lambdas ignore eventSet and fromUserInteraction and call the layer with no
        // arguments.
        mainThreadCalls.put("TransformSettings.ASPECT", (eventSet, object, fromUserInteraction) ->
                ((TransformUILayer) object).onFitRectInvalidAfterAspectChange());
        mainThreadCalls.put("TransformSettings.ROTATION", (eventSet, object, fromUserInteraction) ->
                ((TransformUILayer) object).onFitRectInvalidAfterRotation());
    }

    /**
     * Empty: this layer has no worker-thread handlers.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls = new TreeMap<>();


    /**
     * Checks events in a fixed order. The transformation runs inline first, then aspect and
     * rotation are queued, aspect before rotation when both are flagged.
     */
    private static EventAccessorInterface.Call initCall = (eventSet, object, fromUserInteraction) -> {
        TransformUILayer checkedInstance = (TransformUILayer) object;

        if (eventSet.hasInitCall("EditorShowState.TRANSFORMATION")) {
            checkedInstance.onTransformationUpdated(eventSet.getStateModel(EditorShowState.class));
        }
        if (eventSet.hasInitCall("TransformSettings.ASPECT")) {
            // The runnable takes only the layer because the aspect handler needs no state model.
            ThreadUtils.runOnMainThread(new TransformUILayerAspectRunnable(checkedInstance));
        }
        if (eventSet.hasInitCall("TransformSettings.ROTATION")) {
            ThreadUtils.runOnMainThread(new TransformUILayerRotationRunnable(checkedInstance));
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
