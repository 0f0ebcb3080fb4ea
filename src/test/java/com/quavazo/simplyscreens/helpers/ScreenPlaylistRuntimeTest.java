/*
 * Drives every playlist tab action through ScreenPlaylistC2SPacket, with StandInGame as server and
 * client, and reads back the parsed PlaylistWire.View. Each request carries the key and the
 * network and library revisions of the last view, and by default its playback revision too, as the
 * GUI would. The view field is replaced by every answer, or set to null when none came. The first
 * test walks each action and its refusals, including for an untrusted second player. The second
 * ticks the server to advance a slideshow, then restarts the server in the same temporary world
 * and checks that playback resumes where it was saved.
 */
package com.quavazo.simplyscreens.helpers;

import static com.quavazo.simplyscreens.StandInGame.image;
import static com.quavazo.simplyscreens.StandInGame.place;
import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.StandInGame;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.network.ScreenPlaylistC2SPacket;
import com.quavazo.simplyscreens.network.ScreenPlaylistS2CPacket;
import com.quavazo.simplyscreens.network.ScreenPrefetchS2CPacket;
import com.quavazo.simplyscreens.playlist.PlaylistWire;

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

/** Playlists as the playlist tab drives them: ScreenPlaylistC2SPacket in, PlaylistWire.View out. */
class ScreenPlaylistRuntimeTest {
    /**
     * Every request in both tests targets this one screen.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 3);
    @TempDir Path world;
    /**
     * The last answer. While it is null, the next request sends an empty key, zero revisions and
     * no selected playlist, like a newly opened tab, so the tests reset it when they switch
     * players.
     */
    private PlaylistWire.View view;
    /**
     * Pre-incremented into each request's id.
     */
    private long request;

    /** One request with the revisions of the last view, as the GUI sends it; the answer, or null if none came. */
    private PlaylistWire.View send(String action, UUID image, int index, int destination, String value, long playback) {
        ServerPlayer me = Minecraft.getInstance().connection();
        int before = StandInGame.received(me, ScreenPlaylistS2CPacket.class).size();
        StandInGame.send(new ScreenPlaylistC2SPacket(POS, new PlaylistWire.Request(view == null ? "" : view.key(), view == null ? 0 : view.networkRevision(),
                view == null ? 0 : view.libraryRevision(), playback, ++request, action, view == null ? null : view.selected(), image, index, destination, 1000, value).json()));
        List<ScreenPlaylistS2CPacket> answers = StandInGame.received(me, ScreenPlaylistS2CPacket.class);
        // Overwritten even with null, so a request without an answer also clears the revisions the
        // next request would send.
        view = answers.size() == before ? null : PlaylistWire.View.parse(answers.get(answers.size() - 1).json);
        return view;
    }

    private boolean send(String action, UUID image, int index, int destination, String value) {
        // Sends the current playback revision, so the request is refused only for other reasons.
        return send(action, image, index, destination, value, view == null ? 0 : view.playbackRevision()).success();
    }

    /**
     * Each ok overload passes the action name as the assertion message, so a failure shows which
     * action was refused.
     */
    private void ok(String action, UUID image) { assertTrue(send(action, image, 0, 0, ""), action); }
    private void ok(String action, String value) { assertTrue(send(action, null, 0, 0, value), action); }
    private void ok(String action, int index, int destination) { assertTrue(send(action, null, index, destination, ""), action); }
    private void ok(String action) { ok(action, ""); }

    /**
     * Reduces slides to their image ids so that order can be compared with a plain list.
     */
    private static List<UUID> images(List<PlaylistWire.Slide> slides) {
        return slides.stream().map(PlaylistWire.Slide::image).toList();
    }

    @Test
    void everyActionOfThePlaylistTabAndItsRefusals() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ScreenBlockEntity screen = place(alex, POS, Direction.SOUTH);
        UUID a = image(server, alex.getUUID()), b = image(server, alex.getUUID()), c = image(server, alex.getUUID());
        ok("GET");
        assertTrue(view.control());
        ok("CREATE", "Show");
        ok("RENAME", "Slides");
        UUID kept = view.selected();
        // DUPLICATE selects the copy: DELETE then removes the selected Copy, and the selection
        // returns to Slides.
        ok("DUPLICATE", "Copy");
        assertEquals(List.of("Slides", "Copy"), view.playlists().stream().map(PlaylistWire.Summary::name).toList());
        ok("DELETE");
        assertEquals(kept, view.selected());
        for (UUID image : List.of(a, b, c)) ok("ADD", image);
        // After adding a, b, c, moving index 2 to index 0 gives c, a, b, and removing index 0
        // leaves a, b. DURATION on index 1 leaves the order unchanged.
        ok("MOVE", 2, 0);
        assertEquals(List.of(c, a, b), images(view.slides()));
        ok("REMOVE", 0, 0);
        ok("DURATION", 1, 0);
        assertEquals(List.of(a, b), images(view.slides()));
        assertFalse(send("ADD", image(server, UUID.randomUUID()), 0, 0, "")); // not in Alex's library

        // Playing shows the first slide, a. NEXT moves to b, and after PREVIOUS and RESTART the
        // screen shows a again.
        ok("PLAY");
        assertEquals(a, screen.getResolvedImageId());
        ok("PAUSE");
        assertEquals("PAUSED", view.status());
        ok("RESUME");
        ok("NEXT");
        assertEquals(b, screen.getResolvedImageId());
        ok("PREVIOUS");
        ok("RESTART");
        assertEquals(a, screen.getResolvedImageId());
        // QUEUE_LAST appends c, and QUEUE_NEXT puts b in front, giving b, c. Moving index 0 to
        // index 1 then gives c, b.
        ok("QUEUE_LAST", c);
        ok("QUEUE_NEXT", b);
        ok("MOVE_QUEUE", 0, 1);
        assertEquals(List.of(c, b), images(view.queue()));
        ok("REMOVE_QUEUE", 0, 0);
        ok("CLEAR_QUEUE");
        assertTrue(view.queue().isEmpty());
        // An announcement replaces the shown image with c until it is cancelled. After that the
        // show is back on a.
        ok("ANNOUNCE", c);
        assertEquals("ANNOUNCEMENT", view.status());
        assertEquals(c, screen.getResolvedImageId());
        ok("CANCEL_ANNOUNCEMENT");
        assertEquals(a, screen.getResolvedImageId());
        ok("REPEAT", "LIST");
        ok("SHUFFLE", "true");
        assertTrue(view.shuffle());
        // Only true or false is accepted for SHUFFLE.
        assertFalse(send("SHUFFLE", null, 0, 0, "maybe"));
        assertFalse(send("PAUSE", null, 0, 0, "", view.playbackRevision() - 1).success()); // stale

        Minecraft.getInstance().connect(server.join("Bob")); // may view; control is for trusted players
        // Cleared so that Bob's first request starts without Alex's key and revisions.
        view = null;
        assertFalse(send("GET", null, 0, 0, "", 0).control());
        assertFalse(send("PAUSE", null, 0, 0, ""));
        // The refused PAUSE leaves the show playing, as RESUME left it.
        assertEquals("PLAYING", view.status());
        Minecraft.getInstance().connect(alex);
        view = null;
        ok("GET");
        // STOP leaves the screen with no image.
        ok("STOP");
        assertNull(screen.getResolvedImageId());
        server.stop();
    }

    @Test
    void slideshowsAdvanceWithTicksAndCarryOnAfterARestart() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ScreenBlockEntity screen = place(alex, POS, Direction.SOUTH);
        UUID a = image(server, alex.getUUID()), b = image(server, alex.getUUID());
        ok("GET");
        ok("CREATE", "Loop");
        // Two slides, a then b, repeating as a list.
        ok("ADD", a);
        ok("ADD", b);
        ok("REPEAT", "LIST");
        ok("PLAY");
        for (int i = 0; i <= 20; i++) server.tickServer(); // the first tick starts the clock; 20 more are 1000 ms
        // The screen on the client side also shows b.
        assertEquals(b, screen.getResolvedImageId());
        assertEquals(b, ((ScreenBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS)).getResolvedImageId());
        // The prefetch packet carries the ids as one string, and here it is exactly b's id.
        assertEquals(b.toString(), StandInGame.last(alex, ScreenPrefetchS2CPacket.class).ids); // sent on the first tick
        // Ten more ticks put 500 ms into b before the save on stop.
        for (int i = 0; i < 10; i++) server.tickServer();
        server.stop();

        server = StandInGame.start(world);
        alex = Minecraft.getInstance().join(server, "Alex");
        // The block entity comes from the world loaded from the same folder.
        screen = (ScreenBlockEntity) alex.level().getBlockEntity(POS);
        assertEquals(b, screen.getResolvedImageId());
        // The stored offset survives the restart.
        assertEquals(500, ScreenPlaylistRuntime.service().snapshot(screen.contentKey()).offsetMillis());
        // The first tick starts the clock again, and ten more use up b's remaining 500 ms. With
        // repeat LIST the show wraps back to a.
        for (int i = 0; i <= 10; i++) server.tickServer();
        assertEquals(a, screen.getResolvedImageId());
        server.stop();
    }
}
