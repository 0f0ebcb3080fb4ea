// Stand-in for Architectury API (not served by any registry): an event that listeners register for; the host fires it
// through invoker(), which calls every listener in order.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final Class<T> type;
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    private Event(Class<T> type) {
        this.type = type;
    }

    public static <T> Event<T> of(Class<T> type) {
        return new Event<>(type);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (T listener : listeners) {
                try {
                    method.invoke(listener, args);
                } catch (InvocationTargetException failure) {
                    throw failure.getCause();
                }
            }
            return null;
        }));
    }
}
