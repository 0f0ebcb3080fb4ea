/*
 * Checks the opt-in live-join test: with the system property set, a client that joins and comes
 * near a placed screen opens its GUI on the next tick and walks through it on its own. It then
 * records a pass, disconnects and closes the screen.
 */
package com.quavazo.simplyscreens.fabric.client;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.StandInGame;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;
import com.quavazo.simplyscreens.testing.LiveJoinTestProtocol;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The opt-in live-join test, switched on before the game launches (this class runs in a JVM of its own). */
class ClientSetupTest {
    static {
        // The game reads this at launch, hence the static block that runs when the class loads.
        System.setProperty("simplyscreens.liveJoinTest", "true");
    }

    @TempDir Path world;

    @Test
    void liveJoinTestWalksTheScreenGuiThenPassesAndStopsTheClient() {
        MinecraftServer server = StandInGame.start(world);
        Minecraft client = Minecraft.getInstance();
        ServerPlayer ada = client.join(server, "Ada");
        client.tick();
        assertNull(client.gui.screen()); // no screen near yet
        StandInGame.place(ada, new BlockPos(0, 64, 3), Direction.SOUTH);
        client.tick();
        assertInstanceOf(ImageLoadScreen.class, client.gui.screen());
        // Allows at most ten ticks for the walk, stopping as soon as the client has disconnected.
        for (int i = 0; i < 10 && client.connection() != null; i++) client.tick();
        assertTrue(LiveJoinTestProtocol.passed());
        assertNull(client.connection());
        assertNull(client.gui.screen());
        server.stop();
    }
}
