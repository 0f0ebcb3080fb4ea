/*
 * Fabric entry point; on mod initialization it runs the shared common setup.
 */
package com.quavazo.simplyscreens.fabric;

import com.quavazo.simplyscreens.SimplyScreens;

import net.fabricmc.api.ModInitializer;

public final class SimplyScreensFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        SimplyScreens.initCommon();
    }
}
