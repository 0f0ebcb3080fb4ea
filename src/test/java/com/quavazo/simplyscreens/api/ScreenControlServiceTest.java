/*
 * Tests ScreenControlService wired to a ScreenNetworkService and a ScreenPlaylistService in a
 * temporary directory. Before each test, the static event queue is cleared and a "lobby" network
 * is created, owned by OWNER and showing IMAGE. The tests cover who may list a target and see its
 * status, with the owner field hidden from callers without the rights. They also check that select
 * and play need control plus a readability check that passes for every image involved. Further
 * tests cover the transport commands and the image and slideshow events and refresh callbacks that
 * changes produce.
 */
package com.quavazo.simplyscreens.api;

import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.ScreenNetworkService.Actor;
import com.quavazo.simplyscreens.ScreenNetworkService.DisplayState;
import com.quavazo.simplyscreens.api.ScreenControlService.Status;
import com.quavazo.simplyscreens.playlist.PlaybackSnapshot;
import com.quavazo.simplyscreens.playlist.PlaylistSlide;
import com.quavazo.simplyscreens.playlist.ScreenPlaylistService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.quavazo.simplyscreens.playlist.PlaybackSnapshot.Status.*;
import static org.junit.jupiter.api.Assertions.*;

class ScreenControlServiceTest {
    static final UUID OWNER = UUID.randomUUID(), IMAGE = UUID.randomUUID(), NEXT = UUID.randomUUID();
    static final Actor OWNER_ACTOR = new Actor(OWNER, false), BOT = Actor.automation();
    @TempDir Path dir;
    final List<String> refreshed = new ArrayList<>();
    ScreenNetworkService networks;
    ScreenPlaylistService playlists;
    ScreenControlService control;
    String lobby;

    @BeforeEach
    void setUp() {
        // The ScreenEvents queue is static, so changes from earlier tests would otherwise reach
        // this test's listeners.
        ScreenEvents.resetPending();
        networks = new ScreenNetworkService(dir.resolve("screen_networks.json"), refreshed::add);
        playlists = new ScreenPlaylistService();
        playlists.init(dir);
        control = new ScreenControlService(networks, playlists);
        // ScreenTarget.parse turns a bare name into the same key ScreenNetworkService.network
        // builds, and turns "display/<uuid>" into a display key. Text with spaces throws.
        lobby = ScreenTarget.parse("lobby");
        networks.createOwned(lobby, OWNER, IMAGE);
    }

    private UUID playlist(UUID... images) {
        UUID id = playlists.create(OWNER, "Lobby", 0);
        // Every slide gets a duration of 5_000, so a slideshow in these tests stays on its first
        // slide unless it is moved.
        playlists.replaceSlides(OWNER, id, Arrays.stream(images).map(image -> new PlaylistSlide(image, 5_000)).toList(), 1);
        return id;
    }

    @Test
    void statusAndListShowActiveTargetsToThoseWhoMaySeeThem() {
        UUID own = UUID.randomUUID(), linked = UUID.randomUUID();
        networks.ensure(ScreenTarget.parse("display/" + own), NEXT, null);
        networks.ensure(ScreenNetworkService.display(linked), null, null);
        networks.setDisplayState(linked, new DisplayState("lobby", false));
        // The display linked to lobby does not appear as its own entry. The list holds the
        // unlinked display first, then lobby.
        assertEquals(List.of(ScreenNetworkService.display(own), lobby), control.list(BOT).stream().map(Status::key).toList());
        Status status = control.status(lobby, BOT);
        assertEquals(IMAGE, status.image());
        // Automation may view lobby and see its image, but the owner is left out of its status and
        // canControl is false.
        assertNull(status.owner());
        assertFalse(status.canControl());
        assertEquals(OWNER, control.status(lobby, OWNER_ACTOR).owner());
        assertThrows(IllegalArgumentException.class, () -> ScreenTarget.parse("no spaces"));
    }

    @Test
    void selectNeedsControlAndAReadableImageAndEndsTheSlideshow() {
        // Starts a slideshow directly through the playlist service at revision 0, so the failing
        // selects below can be shown to leave it PLAYING.
        assertTrue(playlists.play(lobby, OWNER, playlist(NEXT), 0));
        assertFalse(control.select(BOT, lobby, NEXT, image -> true));
        // The readability check rejecting the image is enough to refuse, even for the owner.
        assertFalse(control.select(OWNER_ACTOR, lobby, NEXT, image -> false));
        assertEquals(PLAYING, playlists.snapshot(lobby).status());
        assertTrue(control.select(OWNER_ACTOR, lobby, NEXT, image -> true));
        assertEquals(NEXT, networks.snapshot(lobby).image());
        // A successful select replaces the image and ends the running slideshow.
        assertEquals(STOPPED, playlists.snapshot(lobby).status());
    }

    @Test
    void playStartsTheCallersOwnReadablePlaylist() {
        UUID playlist = playlist(IMAGE, NEXT);
        // A player who does not own the playlist and cannot control lobby is refused.
        assertFalse(control.play(new Actor(UUID.randomUUID(), false), lobby, OWNER, playlist, image -> true));
        // The check rejects only NEXT, the second slide, yet play still fails, so every slide must
        // pass the check and not just the first.
        assertFalse(control.play(OWNER_ACTOR, lobby, OWNER, playlist, image -> !image.equals(NEXT)));
        assertTrue(control.play(OWNER_ACTOR, lobby, OWNER, playlist, image -> true));
        PlaybackSnapshot playback = control.playback(lobby, OWNER_ACTOR);
        assertEquals(PLAYING, playback.status());
        assertEquals(IMAGE, playback.currentImage());
        // Automation, which cannot control lobby, gets the EMPTY snapshot instead of the real
        // playback.
        assertEquals(PlaybackSnapshot.EMPTY, control.playback(lobby, BOT));
    }

    @Test
    void transportDrivesPlaybackForControllers() {
        assertTrue(control.play(OWNER_ACTOR, lobby, OWNER, playlist(IMAGE, NEXT), image -> true));
        assertFalse(control.transport(BOT, lobby, "PAUSE"));
        // "JUMP" is not a known command, so the call is refused even for the owner.
        assertFalse(control.transport(OWNER_ACTOR, lobby, "JUMP"));
        assertTrue(control.transport(OWNER_ACTOR, lobby, "NEXT"));
        // NEXT moved the slideshow from slide 0 to slide 1.
        assertEquals(1, control.status(lobby, OWNER_ACTOR).slideIndex());
        assertTrue(control.transport(OWNER_ACTOR, lobby, "PAUSE"));
        assertEquals(PAUSED, control.status(lobby, OWNER_ACTOR).playbackStatus());
        assertTrue(control.transport(OWNER_ACTOR, lobby, "STOP"));
        assertEquals(STOPPED, control.status(lobby, OWNER_ACTOR).playbackStatus());
    }

    @Test
    void listenersReceiveImageAndSlideshowChanges() throws Exception {
        List<ScreenEvents.Change> seen = new ArrayList<>();
        try (AutoCloseable listener = ScreenEvents.listen(seen::add)) {
            assertTrue(control.select(OWNER_ACTOR, lobby, NEXT, image -> true));
            assertTrue(control.play(OWNER_ACTOR, lobby, OWNER, playlist(IMAGE), image -> true));
            // Changes wait in the queue until flush. A null error sink is accepted here.
            ScreenEvents.flush(null);
        }
        // The plain image change carries slide index -1. The slideshow start carries index 0 and
        // its first image. Both have revision 1.
        assertEquals(List.of(new ScreenEvents.Change(ScreenEvents.Type.IMAGE_CHANGED, lobby, NEXT, -1, 1),
                new ScreenEvents.Change(ScreenEvents.Type.SLIDESHOW_STARTED, lobby, IMAGE, 0, 1)), seen);
        // Across both calls, the refresh callback fired exactly once, for lobby.
        assertEquals(List.of(lobby), refreshed);
    }

    @Test
    void statusIsRedactedByPermission() {
        UUID friend = UUID.randomUUID();
        // The OWNER view policy (revision 0 to 1) and then trusting the friend (1 to 2) hide lobby
        // from automation completely.
        assertTrue(networks.access(lobby, OWNER_ACTOR, 0, "VIEW", "OWNER"));
        assertTrue(networks.access(lobby, OWNER_ACTOR, 1, "TRUST", friend.toString()));
        assertNull(control.status(lobby, BOT));
        assertEquals(List.of(), control.list(BOT));
        Status trusted = control.status(lobby, new Actor(friend, false));
        assertTrue(trusted.canControl());
        assertEquals(IMAGE, trusted.image());
        assertNull(trusted.owner());
        assertEquals(OWNER, control.status(lobby, new Actor(UUID.randomUUID(), true)).owner());
    }
}
