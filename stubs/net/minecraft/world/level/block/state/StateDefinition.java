// Stand-in for Minecraft (not served by any registry): the properties a block declares for its states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class StateDefinition<O, S> {
    private StateDefinition() {
    }

    public static final class Builder<O, S> {
        private final List<EnumProperty<?>> properties = new ArrayList<>();

        public Builder(O owner) {
        }

        public Builder<O, S> add(EnumProperty<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public List<EnumProperty<?>> properties() {
            return List.copyOf(properties);
        }
    }
}
