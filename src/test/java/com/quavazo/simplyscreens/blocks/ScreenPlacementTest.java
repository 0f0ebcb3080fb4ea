/*
 * Places and breaks screen blocks in a running game with two players and checks the displays they
 * form. Blocks from the same owner that face the same way join into rectangular displays, each
 * anchored at one block. Every block reports the anchor's size, and the network keys follow the
 * displays that still exist. Breaking a block splits a display into pieces that keep its owner and
 * trust list, and a display whose last block breaks loses its key.
 */
package com.quavazo.simplyscreens.blocks;

import static com.quavazo.simplyscreens.StandInGame.place;
import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.StandInGame;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenPlacementTest {
    @TempDir Path world;

    // Looking south at blocks with z = 3: they face north, so "right" as seen from the front is west (-x).
    private static BlockPos at(int x, int y) {
        return new BlockPos(x, y, 3);
    }

    /**
     * Resolves any block of a display to the anchor's block entity.
     */
    private static ScreenBlockEntity display(ServerPlayer player, BlockPos pos) {
        return ((ScreenBlockEntity) player.level().getBlockEntity(pos)).getAnchorEntity();
    }

    /**
     * Checks that each listed block resolves to the given anchor and reports the given width and
     * height.
     */
    private static void assertDisplay(ServerPlayer player, BlockPos anchor, int width, int height, BlockPos... blocks) {
        for (BlockPos pos : blocks) {
            ScreenBlockEntity screen = display(player, pos);
            assertEquals(anchor, screen.getBlockPos(), "anchor of " + pos);
            assertEquals(width + "x" + height, screen.getScreenWidth() + "x" + screen.getScreenHeight(), "size at " + pos);
        }
    }

    @Test
    void placerOwnsTheDisplayNeighboursMergeIntoRectanglesAndBreakingSplits() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ServerPlayer bob = server.join("Bob");
        ScreenNetworkService networks = ScreenRegistry.networks();
        ScreenBlockEntity first = place(alex, at(0, 64), Direction.SOUTH);
        assertEquals(alex.getUUID(), networks.snapshot(first.accessKey()).owner());

        place(alex, at(-1, 64), Direction.SOUTH);
        // The second block joins the first into a 2x1 display anchored at the first block, and the
        // absorbed display's key is dropped.
        assertDisplay(alex, at(0, 64), 2, 1, at(0, 64), at(-1, 64));
        assertEquals(List.of(first.accessKey()), networks.keys(), "a merged-away display is forgotten");
        place(alex, at(0, 65), Direction.SOUTH); // over half of the row: no rectangle
        assertDisplay(alex, at(0, 65), 1, 1, at(0, 65));
        place(alex, at(-1, 65), Direction.SOUTH); // completes two rows, then one 2x2 display
        assertDisplay(alex, at(0, 65), 2, 2, at(0, 65), at(-1, 65), at(0, 64), at(-1, 64));
        UUID display = display(alex, at(-1, 64)).getDisplayId();
        // A merge keeps the display id of the first block's display.
        assertEquals(first.getDisplayId(), display);
        ScreenBlockEntity seen = (ScreenBlockEntity) Minecraft.getInstance().level.getBlockEntity(at(-1, 64));
        assertEquals(2, seen.getScreenHeight()); // the client's level got the block entity data

        place(bob, at(-2, 64), Direction.SOUTH); // another owner
        place(alex, at(1, 64), Direction.EAST); // facing another way
        // The other owner's block and the block facing east each stay alone as 1x1 displays.
        assertDisplay(alex, at(-2, 64), 1, 1, at(-2, 64));
        assertDisplay(alex, at(1, 64), 1, 1, at(1, 64));
        assertEquals(bob.getUUID(), networks.snapshot(display(bob, at(-2, 64)).accessKey()).owner());

        String key = ScreenNetworkService.display(display);
        ScreenNetworkService.Actor owner = new ScreenNetworkService.Actor(alex.getUUID(), false);
        // The trust change must name the display's current revision, read just before the call.
        assertTrue(networks.access(key, owner, networks.snapshot(key).revision(), "TRUST", bob.getUUID().toString()));
        alex.destroyBlock(at(-1, 65));
        // Breaking one corner of the 2x2 leaves a 1x2 column at x = 0, which keeps the original
        // display id, and a single block at (-1, 64).
        assertDisplay(alex, at(0, 65), 1, 2, at(0, 65), at(0, 64));
        assertDisplay(alex, at(-1, 64), 1, 1, at(-1, 64));
        assertEquals(display, display(alex, at(0, 64)).getDisplayId());
        ScreenBlockEntity piece = display(alex, at(-1, 64));
        assertNotEquals(display, piece.getDisplayId());
        // The split-off piece gets a new display id but copies the trust list and owner of the
        // display it came from.
        assertEquals(networks.snapshot(key).trusted(), networks.snapshot(piece.accessKey()).trusted());
        assertEquals(alex.getUUID(), networks.snapshot(piece.accessKey()).owner());

        place(alex, at(-1, 65), Direction.SOUTH); // a new display: nobody trusted, so it does not join the pieces
        assertDisplay(alex, at(-1, 65), 1, 1, at(-1, 65));
        String alone = display(alex, at(-1, 65)).accessKey();
        alex.destroyBlock(at(-1, 65));
        // Breaking the only block of a display removes its network key.
        assertFalse(networks.keys().contains(alone), "a broken display is forgotten");
        // Each test starts its own server, so it is stopped here.
        server.stop();
    }
}
