// Stand-in for Minecraft (not served by any registry): named tag data, here kept as a JSON object; the host saves it
// in its world files and sends it in block entity updates. It is also what block entities read and write through.
package net.minecraft.nbt;

import com.google.gson.JsonObject;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CompoundTag implements ValueInput, ValueOutput {
    private final JsonObject data;

    public CompoundTag() { this(new JsonObject()); }

    public CompoundTag(JsonObject data) { this.data = data; }

    public JsonObject json() { return data; }

    @Override public void putString(String key, String value) { data.addProperty(key, value); }
    @Override public void putInt(String key, int value) { data.addProperty(key, value); }
    @Override public void putBoolean(String key, boolean value) { data.addProperty(key, value); }

    @Override public String getStringOr(String key, String fallback) { return data.has(key) ? data.get(key).getAsString() : fallback; }
    @Override public int getIntOr(String key, int fallback) { return data.has(key) ? data.get(key).getAsInt() : fallback; }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return data.has(key) ? data.get(key).getAsBoolean() : fallback; }

    @Override
    public String toString() { return data.toString(); }
}
