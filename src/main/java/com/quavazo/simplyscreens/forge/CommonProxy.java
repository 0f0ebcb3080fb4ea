/*
 * Default proxy for dedicated servers; every hook does nothing, and ClientProxy overrides all
 * three.
 */
package com.quavazo.simplyscreens.forge;

import com.quavazo.simplyscreens.compat.NetworkManager;

import net.minecraft.util.math.BlockPos;

public class CommonProxy {
    public void receive(NetworkManager.Envelope envelope) {
    }
    public void initialize() {}
    public void open(BlockPos pos) {}
}
