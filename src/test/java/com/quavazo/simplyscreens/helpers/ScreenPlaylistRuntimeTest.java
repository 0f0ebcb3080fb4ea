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
    private static final BlockPos POS = new BlockPos(0, 64, 3);
    @TempDir Path world;
    private PlaylistWire.View view;
    private long request;

    /** Sends one request with the revisions of the last view, as the GUI does; null when no answer came. */
    private PlaylistWire.View send(String action, UUID image, int index, int destination, String value) {
        return send(action, view == null ? null : view.selected(), image, index, destination, value, view == null ? 0 : view.playbackRevision());
    }

    private PlaylistWire.View send(String action, UUID playlist, UUID image, int index, int destination, String value, long playback) {
        ServerPlayer me = Minecraft.getInstance().connection();
        int before = StandInGame.received(me, ScreenPlaylistS2CPacket.class).size();
        PlaylistWire.Request sent = new PlaylistWire.Request(view == null ? "" : view.key(), view == null ? 0 : view.networkRevision(),
                view == null ? 0 : view.libraryRevision(), playback, ++request, action, playlist, image, index, destination, 1000, value);
        StandInGame.send(new ScreenPlaylistC2SPacket(POS, sent.json()));
        List<ScreenPlaylistS2CPacket> answers = StandInGame.received(me, ScreenPlaylistS2CPacket.class);
        if (answers.size() == before) return null;
        view = PlaylistWire.View.parse(answers.get(answers.size() - 1).json);
        assertEquals(request, view.requestId());
        return view;
    }

    private void ok(String action, UUID image, int index, int destination, String value) {
        assertTrue(send(action, image, index, destination, value).success(), action);
    }

    private List<UUID> slides() {
        return view.slides().stream().map(PlaylistWire.Slide::image).toList();
    }

    @Test
    void everyActionOfThePlaylistTabAndItsRefusals() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ScreenBlockEntity screen = place(alex, POS, Direction.SOUTH);
        UUID a = image(server, alex.getUUID()), b = image(server, alex.getUUID()), c = image(server, alex.getUUID());
        assertTrue(send("GET", null, 0, 0, "").control());

        ok("CREATE", null, 0, 0, "Show");
        ok("RENAME", null, 0, 0, "Slides");
        UUID kept = view.selected();
        ok("DUPLICATE", null, 0, 0, "Copy");
        assertEquals(List.of("Slides", "Copy"), view.playlists().stream().map(PlaylistWire.Summary::name).toList());
        ok("DELETE", null, 0, 0, "");
        assertEquals(kept, view.selected());
        for (UUID image : List.of(a, b, c)) ok("ADD", image, 0, 0, "");
        ok("MOVE", null, 2, 0, "");
        assertEquals(List.of(c, a, b), slides());
        ok("REMOVE", null, 0, 0, "");
        ok("DURATION", null, 1, 0, "");
        assertEquals(List.of(a, b), slides());
        assertFalse(send("ADD", image(server, UUID.randomUUID()), 0, 0, "").success()); // not in Alex's library

        ok("PLAY", null, 0, 0, "");
        assertEquals(a, screen.getResolvedImageId());
        ok("PAUSE", null, 0, 0, "");
        assertEquals("PAUSED", view.status());
        ok("RESUME", null, 0, 0, "");
        ok("NEXT", null, 0, 0, "");
        assertEquals(b, screen.getResolvedImageId());
        ok("PREVIOUS", null, 0, 0, "");
        ok("RESTART", null, 0, 0, "");
        assertEquals(a, screen.getResolvedImageId());
        ok("QUEUE_LAST", c, 0, 0, "");
        ok("QUEUE_NEXT", b, 0, 0, "");
        ok("MOVE_QUEUE", null, 0, 1, "");
        assertEquals(List.of(c, b), view.queue().stream().map(PlaylistWire.Slide::image).toList());
        ok("REMOVE_QUEUE", null, 0, 0, "");
        ok("CLEAR_QUEUE", null, 0, 0, "");
        assertTrue(view.queue().isEmpty());
        ok("ANNOUNCE", c, 0, 0, "");
        assertEquals("ANNOUNCEMENT", view.status());
        assertEquals(c, screen.getResolvedImageId());
        ok("CANCEL_ANNOUNCEMENT", null, 0, 0, "");
        assertEquals(a, screen.getResolvedImageId());
        ok("REPEAT", null, 0, 0, "LIST");
        ok("SHUFFLE", null, 0, 0, "true");
        assertTrue(view.shuffle());
        assertFalse(send("SHUFFLE", null, 0, 0, "maybe").success());
        assertFalse(send("PAUSE", view.selected(), null, 0, 0, "", view.playbackRevision() - 1).success()); // stale

        ServerPlayer bob = server.join("Bob"); // may view, but control is for trusted players
        Minecraft.getInstance().connect(bob);
        view = null;
        assertFalse(send("GET", null, 0, 0, "").control());
        assertFalse(send("PAUSE", null, 0, 0, "").success());
        assertEquals("PLAYING", view.status());
        Minecraft.getInstance().connect(alex);
        view = null;
        send("GET", null, 0, 0, "");
        ok("STOP", null, 0, 0, "");
        assertNull(screen.getResolvedImageId());
        server.stop();
    }

    @Test
    void slideshowsAdvanceWithTicksAndCarryOnAfterARestart() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ScreenBlockEntity screen = place(alex, POS, Direction.SOUTH);
        UUID a = image(server, alex.getUUID()), b = image(server, alex.getUUID());
        send("GET", null, 0, 0, "");
        ok("CREATE", null, 0, 0, "Loop");
        ok("ADD", a, 0, 0, "");
        ok("ADD", b, 0, 0, "");
        ok("REPEAT", null, 0, 0, "LIST");
        ok("PLAY", null, 0, 0, "");
        for (int i = 0; i <= 20; i++) server.tickServer(); // the first tick starts the clock; 20 more are 1000 ms
        assertEquals(b, screen.getResolvedImageId());
        assertEquals(b, ((ScreenBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS)).getResolvedImageId());
        assertEquals(b.toString(), StandInGame.last(alex, ScreenPrefetchS2CPacket.class).json); // sent on the first tick
        for (int i = 0; i < 10; i++) server.tickServer();
        server.stop();

        server = StandInGame.start(world);
        alex = Minecraft.getInstance().join(server, "Alex");
        screen = (ScreenBlockEntity) alex.level().getBlockEntity(POS);
        assertEquals(b, screen.getResolvedImageId());
        assertEquals(500, ScreenPlaylistRuntime.service().snapshot(screen.contentKey()).offsetMillis());
        for (int i = 0; i <= 10; i++) server.tickServer();
        assertEquals(a, screen.getResolvedImageId());
        server.stop();
    }
}
