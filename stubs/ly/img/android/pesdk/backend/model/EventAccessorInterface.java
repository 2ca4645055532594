// Stand-in for the image SDK's event accessor contract (proprietary, not served): the dispatch
// tables that each generated $<Class>_EventAccessor hands to the StateHandler.
package ly.img.android.pesdk.backend.model;

import java.util.Map;

public interface EventAccessorInterface {
    interface Call {
        void call(EventSetInterface eventSet, Object object, boolean fromUserInteraction);
    }

    Map<String, Call> getSynchronyCalls();

    Map<String, Call> getMainThreadCalls();

    Map<String, Call> getWorkerThreadCalls();

    Call getInitCall();
}
