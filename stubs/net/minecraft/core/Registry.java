// Stand-in for Minecraft (not served by any registry): a registry of game objects by id, one per registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * In this stub, Registry is a class, and one registry is made on demand per key; Minecraft's
 * registries freeze after startup, but here registering never stops.
 */
public final class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new ConcurrentHashMap<>();
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> of(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, ignored -> new Registry<>());
    }

    public synchronized void register(Identifier id, T value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
    }

    public synchronized T getValue(Identifier id) { return entries.get(id); }

    public synchronized List<T> values() { return List.copyOf(entries.values()); }

    public synchronized Identifier getKey(T value) {
        for (Map.Entry<Identifier, T> entry : entries.entrySet()) if (entry.getValue() == value) return entry.getKey();
        return null;
    }
}
