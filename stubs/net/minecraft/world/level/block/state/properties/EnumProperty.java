// Stand-in for Minecraft (not served by any registry): a block state property with enum values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Takes any enum, while the real class also requires StringRepresentable.
 */
public final class EnumProperty<T extends Enum<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    private EnumProperty(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, List.of(values));
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return type; }
    public List<T> getPossibleValues() { return values; }

    @Override
    public String toString() { return name; }
}
