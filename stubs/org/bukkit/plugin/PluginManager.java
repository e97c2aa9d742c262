// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, EventHandler info) {}

    public Plugin getPlugin(String name) { return plugins.get(name); }

    /** Stand-in only: the server adds each plugin it loads. */
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods here, while Bukkit also registers the class's non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, info));
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** Runs the handlers for the event in priority order; ignoreCancelled skips a cancelled event. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A handler's exception stops the dispatch here, while Bukkit logs it and goes on
                // to the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
