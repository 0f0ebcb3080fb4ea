// Stand-in for Fabric API (not served by any registry): the client's level was replaced.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public interface ClientLevelEvents {
    Event<AfterClientLevelChange> AFTER_CLIENT_LEVEL_CHANGE = Event.of(AfterClientLevelChange.class);

    interface AfterClientLevelChange {
        void afterLevelChange(Minecraft client, ClientLevel level);
    }
}
