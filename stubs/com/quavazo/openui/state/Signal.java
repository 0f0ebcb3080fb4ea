// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a value that tells its subscribers when it changes.
package com.quavazo.openui.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class Signal<T> {
    private final List<Consumer<T>> subscribers = new ArrayList<>();
    private T value;

    public Signal(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T next) {
        if (Objects.equals(value, next)) {
            return;
        }
        value = next;
        for (Consumer<T> subscriber : List.copyOf(subscribers)) {
            subscriber.accept(next);
        }
    }

    public void subscribe(Consumer<T> subscriber) {
        subscribers.add(subscriber);
    }
}
