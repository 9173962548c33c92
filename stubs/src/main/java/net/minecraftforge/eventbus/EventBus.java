// Stand-in for the host API; not the real library.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IGenericEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Dispatches events to @SubscribeEvent methods by priority, then by registration order. */
public class EventBus implements IEventBus {
    private record Listener(Object owner, Method method, Class<?> eventType, Type genericFilter,
                            EventPriority priority, boolean receiveCanceled, int order) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isStatic = target instanceof Class<?>;
        Class<?> type = isStatic ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
                if (subscription == null || Modifier.isStatic(method.getModifiers()) != isStatic) continue;
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Not an event handler: " + method);
                }
                method.setAccessible(true);
                Type parameter = method.getGenericParameterTypes()[0];
                Type filter = parameter instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : null;
                // A wildcard argument such as <?> stays as the filter and never equals an event's
                // generic type, so that handler gets no generic events here; Forge's bus lets an
                // unbounded wildcard match every type.
                if (filter instanceof ParameterizedType p) filter = p.getRawType();
                listeners.add(new Listener(isStatic ? null : target, method, method.getParameterTypes()[0], filter,
                        subscription.priority(), subscription.receiveCanceled(), listeners.size()));
            }
            if (isStatic) break;
        }
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingInt(Listener::order));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.eventType.isInstance(event)) continue;
            if (listener.genericFilter != null && event instanceof IGenericEvent<?> generic
                    && !listener.genericFilter.equals(generic.getGenericType())) continue;
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            try {
                listener.method.invoke(listener.owner, event);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
                if (exception.getCause() instanceof Error error) throw error;
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // Returns true for any cancelled event; Forge's bus returns true only for events that are
        // cancelable.
        return event.isCanceled();
    }
}
