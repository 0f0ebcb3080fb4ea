/*
 * Launches the game with OpenUI MC reported as 0.0.14 and expects startup to fail with the exact
 * message naming the required range, before the client entrypoint registers any render pipeline.
 */
package com.quavazo.simplyscreens.fabric;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenUiDependencyCheckTest {
    @TempDir Path game;

    @Test
    void aClientWithAnOlderOpenUiDoesNotStart() {
        Exception refused = assertThrows(IllegalStateException.class, () -> Main.launch(game, "0.0.14"));
        assertEquals("Simply Screens requires OpenUI MC (openui_mc) [>=0.0.15] on the client. Install a compatible OpenUI MC jar. Found: 0.0.14",
                refused.getMessage());
        assertTrue(RenderPipelines.getStaticPipelines().isEmpty()); // the client entrypoint never ran
    }
}
