// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.rt;

import android.content.Context;

import com.bumptech.glide.load.engine.ControlStateMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import labrom.stateside.noandr.ASystem;
import labrom.stateside.noandr.Machine;

/**
 * One machine, its scheduler and its shared components for each application context.
 */
public final class Registry implements ASystem {
    private static final Map<Context, Registry> registries = new HashMap<>();

    private final ControlStateMachine machine;
    private final AndroidScheduler scheduler;
    private final List<Object> components = new ArrayList<>();

    private Registry(boolean useMainHandler) {
        machine = new ControlStateMachine();
        // The program's scheduler (app.scheduler.StateMachineScheduler) runs the commands; it is
        // looked up by name so that this stand-in builds while that class is not yet in the build.
        try {
            scheduler = (AndroidScheduler) Class.forName("app.scheduler.StateMachineScheduler")
                    .getConstructor(ControlStateMachine.class, ASystem.class, boolean.class)
                    .newInstance(machine, this, useMainHandler);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No state machine scheduler", e);
        }
    }

    /** The registry of the context's application, made on first use. */
    public static synchronized Registry init(Context context, boolean useMainHandler) {
        Context key = context.getApplicationContext() == null ? context : context.getApplicationContext();
        Registry registry = registries.get(key);
        if (registry == null) {
            registry = new Registry(useMainHandler);
            registries.put(key, registry);
        }
        return registry;
    }

    public static synchronized void remove(Context context) {
        registries.remove(context);
    }

    public Machine getMachine() {
        return machine;
    }

    public AndroidScheduler getScheduler() {
        return scheduler;
    }

    /** Makes the component available to the states through their system. */
    public synchronized void register(Object component) {
        components.add(component);
    }

    @Override
    public synchronized <T> T get(Class<T> type) {
        for (Object component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }
}
