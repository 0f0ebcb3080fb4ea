// Stand-in for Architectury API (not served by any registry): the client's end-of-tick event.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_POST = Event.of(Client.class);

    interface Client {
        void tick(Minecraft instance);
    }
}
