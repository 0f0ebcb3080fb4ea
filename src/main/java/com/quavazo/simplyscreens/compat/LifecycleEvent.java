/*
 * Exposes three process-wide server events. Each is a listener list, and fire passes the
 * MinecraftServer to its listeners in registration order.
 */
package com.quavazo.simplyscreens.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/** Server lifecycle seams. */
public final class LifecycleEvent {
    public static final Event SERVER_BEFORE_START = new Event();
    public static final Event SERVER_STOPPING = new Event();
    public static final Event SERVER_STOPPED = new Event();

    public static final class Event {
        /**
         * Copy-on-write allows registration during fire, which iterates a snapshot, and a throwing
         * listener stops the remaining listeners for that call.
         */
        private final List<Consumer<MinecraftServer>> listeners = new CopyOnWriteArrayList<>();

        public void register(Consumer<MinecraftServer> listener) {
            listeners.add(listener);
        }

        public void fire(MinecraftServer server) {
            for (Consumer<MinecraftServer> listener : listeners) listener.accept(server);
        }
    }
}
