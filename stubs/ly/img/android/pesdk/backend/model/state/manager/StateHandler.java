// Stand-in for the image SDK's StateHandler (proprietary, not served): holds one instance of each
// state model and routes raised events to registered listeners through their generated
// $<Class>_EventAccessor tables (synchrony calls at once, main-thread calls posted, worker calls on
// a worker thread); a new listener first replays the events raised before (init call).
package ly.img.android.pesdk.backend.model.state.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

public class StateHandler implements SettingsHolderInterface, EventSetInterface {
    private static final Map<Context, StateHandler> handlers = new WeakHashMap<>();
    private static Executor worker;

    private final Map<Class<?>, StateObservable> models = new HashMap<>();
    private final Set<String> raisedEvents = ConcurrentHashMap.newKeySet();
    private final CopyOnWriteArrayList<Object[]> listeners = new CopyOnWriteArrayList<>();

    /** The handler of the editor that the view's context belongs to. */
    public static synchronized StateHandler findInViewContext(Context context) {
        return handlers.computeIfAbsent(context, c -> new StateHandler());
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getStateModel(Class<T> type) {
        StateObservable model = models.get(type);
        if (model == null) {
            try {
                model = (StateObservable) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No state model " + type, e);
            }
            model.bind(this);
            models.put(type, model);
        }
        return (T) model;
    }

    @Override
    public <T> T getSettingsModel(Class<T> type) {
        return getStateModel(type);
    }

    public <T> T get(KClass<T> type) {
        return getStateModel(JvmClassMappingKt.getJavaClass(type));
    }

    @Override
    public boolean hasInitCall(String event) {
        return raisedEvents.contains(event);
    }

    public void registerSettingsListener(Object listener) {
        EventAccessorInterface accessor = accessorOf(listener.getClass());
        listeners.add(new Object[]{listener, accessor});
        accessor.getInitCall().call(this, listener, false);
    }

    public void dispatch(String event, boolean fromUserInteraction) {
        raisedEvents.add(event);
        for (Object[] entry : listeners) {
            Object listener = entry[0];
            EventAccessorInterface accessor = (EventAccessorInterface) entry[1];
            EventAccessorInterface.Call call = accessor.getSynchronyCalls().get(event);
            if (call != null) call.call(this, listener, fromUserInteraction);
            EventAccessorInterface.Call onMain = accessor.getMainThreadCalls().get(event);
            if (onMain != null) ThreadUtils.runOnMainThread(() -> onMain.call(this, listener, fromUserInteraction));
            EventAccessorInterface.Call onWorker = accessor.getWorkerThreadCalls().get(event);
            if (onWorker != null) worker().execute(() -> onWorker.call(this, listener, fromUserInteraction));
        }
    }

    private static synchronized Executor worker() {
        if (worker == null) worker = Executors.newSingleThreadExecutor();
        return worker;
    }

    private static EventAccessorInterface accessorOf(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return (EventAccessorInterface) Class.forName(c.getPackage().getName() + ".$" + c.getSimpleName() + "_EventAccessor")
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // no accessor for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No event accessor for " + type);
    }
}
