/*
 * Provides SERVER_POST, a server event whose listeners receive the MinecraftServer on each fire
 * call.
 */
package com.quavazo.simplyscreens.compat;

/** Server tick seams. */
public final class TickEvent {
    public static final LifecycleEvent.Event SERVER_POST = new LifecycleEvent.Event();
}
