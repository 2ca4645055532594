// Stand-in for the image SDK's state model base (proprietary, not served): a model raises its
// events as "<ModelClass>.<EVENT>" through the StateHandler that holds it.
package ly.img.android.pesdk.backend.model.state.manager;

public abstract class StateObservable {
    private StateHandler stateHandler;

    void bind(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    protected void dispatchEvent(String event) {
        stateHandler.dispatch(getClass().getSimpleName() + "." + event, false);
    }
}
