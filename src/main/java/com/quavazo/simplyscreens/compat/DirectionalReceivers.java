package com.quavazo.simplyscreens.compat;

import me.shedaniel.architectury.networking.NetworkManager;
import me.shedaniel.architectury.utils.Env;

import net.minecraft.class_2960;

/** Registers a receiver that only handles packets arriving in the environment matching the channel direction. */
public final class DirectionalReceivers {
    private DirectionalReceivers() {}

    public static void register(NetworkManager.Side side, class_2960 id, NetworkManager.NetworkReceiver receiver) {
        Env expected = side == NetworkManager.c2s() ? Env.SERVER : Env.CLIENT;
        NetworkManager.registerReceiver(side, id, (buffer, context) -> {
            if (context.getEnvironment() == expected) receiver.receive(buffer, context);
        });
    }
}
