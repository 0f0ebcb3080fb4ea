// Stand-in for Fabric Loader (not served by any registry): what a mod's fabric.mod.json says about it.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.Version;

public final class ModMetadata {
    private final String id;
    private final String name;
    private final Version version;
    private final List<ModDependency> dependencies = new ArrayList<>();

    /** Reads the given fabric.mod.json. */
    public ModMetadata(JsonObject json) {
        // A missing id or version ends in a NullPointerException here, whereas Fabric Loader
        // rejects such a file with a metadata parse error.
        id = json.get("id").getAsString();
        name = json.has("name") ? json.get("name").getAsString() : id;
        version = Version.parse(json.get("version").getAsString());
        for (ModDependency.Kind kind : ModDependency.Kind.values()) {
            JsonObject entries = json.getAsJsonObject(kind.name().toLowerCase(Locale.ROOT));
            if (entries == null) continue;
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                List<String> requirements = new ArrayList<>();
                if (entry.getValue().isJsonArray()) entry.getValue().getAsJsonArray().forEach(value -> requirements.add(value.getAsString()));
                else requirements.add(entry.getValue().getAsString());
                dependencies.add(new ModDependency(entry.getKey(), kind, requirements));
            }
        }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Version getVersion() { return version; }
    public Collection<ModDependency> getDependencies() { return List.copyOf(dependencies); }
}
