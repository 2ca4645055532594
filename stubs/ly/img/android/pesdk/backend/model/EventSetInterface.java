// Stand-in for the image SDK's event set (proprietary, not served): what an event handler reads,
// the state models and the events raised so far.
package ly.img.android.pesdk.backend.model;

public interface EventSetInterface {
    <T> T getStateModel(Class<T> type);

    /** True when the event was raised before, so a newly registered listener replays it. */
    boolean hasInitCall(String event);
}
