// Stand-in for Bukkit: the registered event handlers, called lowest priority first.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HandlerList {
    /**
     * One list serves every event type, whereas Bukkit keeps a separate list per event class.
     */
    private static final List<Handler> ALL = new CopyOnWriteArrayList<>();

    private HandlerList() {
    }

    // The host's: what PluginManager.registerEvents does
    public static void register(Listener listener) {
        // Only the class's own declared methods are scanned; Bukkit also picks up public inherited
        // handlers.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                continue;
            m.setAccessible(true);
            ALL.add(new Handler(listener, m, h.priority()));
        }
    }

    public static void unregisterAll(Listener listener) {
        ALL.removeIf(h -> h.listener == listener);
    }

    // The host's: hands the event to each handler of its type
    public static <E extends Event> E call(E event) {
        List<Handler> l = new ArrayList<>(ALL);
        l.sort(Comparator.comparing(h -> h.priority));
        for (Handler h : l) {
            if (!h.method.getParameterTypes()[0].isInstance(event))
                continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (ReflectiveOperationException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + h.listener.getClass().getName());
                (e.getCause() != null ? e.getCause() : e).printStackTrace();
            }
        }
        return event;
    }

    private static final class Handler {
        final Listener listener;
        final Method method;
        final EventPriority priority;

        Handler(Listener listener, Method method, EventPriority priority) {
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }
}
