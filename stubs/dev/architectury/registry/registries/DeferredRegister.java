// Stand-in for Architectury API (not served by any registry): entries a mod adds to one game registry, created and
// registered when the mod calls register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<Runnable> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        Identifier id = Identifier.fromNamespaceAndPath(modId, name);
        RegistrySupplier<R> entry = new RegistrySupplier<>(id);
        // An entry added after register() is queued but never runs here, while Architectury
        // registers a late entry at once.
        entries.add(() -> {
            R value = supplier.get();
            Registry.of(key).register(id, value);
            entry.set(value);
        });
        return entry;
    }

    public void register() {
        if (registered) throw new IllegalStateException("Registry " + key.location() + " of " + modId + " is already registered");
        registered = true;
        entries.forEach(Runnable::run);
    }
}
