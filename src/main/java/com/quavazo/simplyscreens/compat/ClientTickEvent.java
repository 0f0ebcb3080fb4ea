/*
 * Holds one process-wide event, CLIENT_POST, which passes the Minecraft client to each registered
 * listener whenever fire is called.
 */
package com.quavazo.simplyscreens.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/** Client tick seam. */
public final class ClientTickEvent {
    public static final Event CLIENT_POST = new Event();

    public static final class Event {
        /**
         * Copy-on-write lets listeners register while fire iterates; fire walks a snapshot, so a
         * listener added during fire first runs on the next call, and an exception from one
         * listener skips the rest.
         */
        private final List<Consumer<Minecraft>> listeners = new CopyOnWriteArrayList<>();

        public void register(Consumer<Minecraft> listener) {
            listeners.add(listener);
        }

        public void fire(Minecraft client) {
            for (Consumer<Minecraft> listener : listeners) listener.accept(client);
        }
    }
}
