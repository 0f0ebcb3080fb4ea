/*
 * Unit tests for ScreenPlaylistService without a server. The service is built fresh and
 * initialised on its own temporary folder before each test. Library edits (create, rename,
 * duplicate, replaceSlides, delete) each take the library revision they expect. Playback calls per
 * key take the key's playback revision, obtained through rev(). Time is advanced only by tick with
 * a number of milliseconds. The final test saves the store, reloads it, and corrupts the file to
 * exercise the backup and the unhealthy state.
 */
package com.quavazo.simplyscreens.playlist;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.api.ScreenEvents;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenPlaylistServiceTest {
    /**
     * In the network/ form, since play refuses keys that are neither network/ nor display/.
     */
    private static final String KEY = "network/lobby";
    private final UUID owner = UUID.randomUUID(), a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
    @TempDir Path world;
    private ScreenPlaylistService service;

    @BeforeEach
    void start() {
        // Called before every new service, so each test starts from reset ScreenEvents pending
        // state.
        ScreenEvents.resetPending();
        service = new ScreenPlaylistService();
        service.init(world);
    }

    /**
     * Creates at the library's current revision, then replaces the slides at one more, since a
     * successful create raises the revision by one. The revision also makes the name unique for
     * repeated calls.
     */
    private UUID playlist(PlaylistSlide... slides) {
        long revision = service.library(owner).revision();
        UUID id = service.create(owner, "Show " + revision, revision);
        assertTrue(service.replaceSlides(owner, id, List.of(slides), revision + 1));
        return id;
    }

    /**
     * The current playback revision of KEY, passed so that commands are never refused as stale.
     */
    private long rev() { return service.snapshot(KEY).revision(); }

    @Test
    void libraryEditsCheckRevisionsAndNames() {
        // Every accepted edit adds one to the revision: create 0 to 1, rename 1 to 2, duplicate 2
        // to 3, replace 3 to 4 and delete 4 to 5. The three refusals in between leave it
        // unchanged.
        UUID id = service.create(owner, "Lobby", 0);
        assertNotNull(id);
        assertNull(service.create(owner, "Other", 0), "stale revision");
        assertNull(service.create(owner, "lobby", 1), "names are unique ignoring case");
        assertNull(service.create(owner, " padded", 1), "names are stripped");
        assertTrue(service.rename(owner, id, "Hall", 1));
        UUID copy = service.duplicate(owner, id, "Hall 2", 2);
        assertNotNull(copy);
        assertTrue(service.replaceSlides(owner, copy, List.of(new PlaylistSlide(a, 1000)), 3));
        assertTrue(service.delete(owner, id, 4));
        PlaylistLibrarySnapshot library = service.library(owner);
        assertEquals(5, library.revision());
        assertEquals(List.of("Hall 2"), library.playlists().stream().map(NamedPlaylist::name).toList());
        // An owner with no library gets the shared EMPTY snapshot.
        assertEquals(PlaylistLibrarySnapshot.EMPTY, service.library(UUID.randomUUID()));
    }

    @Test
    void playAndTransportFollowRevisions() {
        UUID id = playlist(new PlaylistSlide(a, 1000), new PlaylistSlide(b, 2000));
        // The key has not played yet, so only revision 0 is accepted.
        assertFalse(service.play(KEY, owner, id, 5), "stale playback revision");
        assertTrue(service.play(KEY, owner, id, 0));
        assertEquals(a, service.snapshot(KEY).currentImage());
        // After play the revision is no longer 0, so a command sent with 0 is refused.
        assertFalse(service.command(KEY, "PAUSE", 0));
        assertTrue(service.command(KEY, "PAUSE", rev()));
        assertEquals(PlaybackSnapshot.Status.PAUSED, service.snapshot(KEY).status());
        assertTrue(service.command(KEY, "NEXT", rev()));
        assertEquals(b, service.snapshot(KEY).currentImage());
        assertEquals(PlaybackSnapshot.Status.PAUSED, service.snapshot(KEY).status(), "NEXT keeps a paused show paused");
        assertTrue(service.command(KEY, "PREVIOUS", rev()));
        assertTrue(service.command(KEY, "RESUME", rev()));
        assertEquals(a, service.snapshot(KEY).currentImage());
        assertTrue(service.command(KEY, "STOP", rev()));
        assertNull(service.snapshot(KEY).currentImage());
        // An unknown command name is refused.
        assertFalse(service.command(KEY, "JUMP", rev()));
        assertFalse(service.play("lobby", owner, id, 0), "keys must be network/ or display/");
    }

    @Test
    void ticksAdvanceAndRepeatModesDecideTheEnd() {
        UUID id = playlist(new PlaylistSlide(a, 1000), new PlaylistSlide(b, 2000));
        service.play(KEY, owner, id, 0);
        assertEquals(List.of(b), service.snapshot(KEY).upcomingImages());
        // tick returns the keys whose playback changed. At 999 ms slide a, which lasts 1000 ms, is
        // still showing, so the result is empty.
        assertTrue(service.tick(999).isEmpty());
        assertEquals(b, service.tick(1).get(KEY).currentImage());
        // b lasts 2000 ms, and with repeat NONE the show stops at its end.
        service.tick(2000);
        assertEquals(PlaybackSnapshot.Status.STOPPED, service.snapshot(KEY).status(), "repeat NONE ends the show");

        service.play(KEY, owner, id, rev());
        assertTrue(service.modes(KEY, RepeatMode.LIST, false, rev()));
        // One cycle is 1000 + 2000 = 3000 ms. Seven whole cycles plus 1500 ms lands 500 ms into b.
        service.tick(3000 * 7 + 1500);
        assertEquals(b, service.snapshot(KEY).currentImage(), "LIST wraps around whole cycles");
        assertTrue(service.modes(KEY, RepeatMode.CURRENT, false, rev()));
        // With CURRENT, even 60 s stays on b.
        service.tick(60_000);
        assertEquals(b, service.snapshot(KEY).currentImage(), "CURRENT stays on its slide");
        assertThrows(IllegalArgumentException.class, () -> service.tick(-1));
    }

    @Test
    void queueAnnounceAndShuffle() {
        UUID id = playlist(new PlaylistSlide(a, 1000), new PlaylistSlide(b, 1000));
        service.play(KEY, owner, id, 0);
        // true puts c ahead of the playlist, so it plays as soon as a's 1000 ms end, and the
        // snapshot marks it as queued.
        assertTrue(service.queue(KEY, new PlaylistSlide(c, 1000), true, rev()));
        service.tick(1000);
        assertTrue(service.snapshot(KEY).queued());
        assertEquals(c, service.snapshot(KEY).currentImage(), "queued slide plays next");
        // The announcement lasts 5000 ms. After it ends the show returns to c.
        assertTrue(service.announce(KEY, new PlaylistSlide(a, 5000), rev()));
        assertTrue(service.snapshot(KEY).announcing());
        service.tick(5000);
        assertFalse(service.snapshot(KEY).announcing());
        assertEquals(c, service.snapshot(KEY).currentImage(), "announcement restores the show");
        // Both calls pass false and append, giving a, b. Moving index 1 to index 0 gives b, a.
        assertTrue(service.queue(KEY, new PlaylistSlide(a, 1000), false, rev()));
        assertTrue(service.queue(KEY, new PlaylistSlide(b, 1000), false, rev()));
        assertTrue(service.moveQueued(KEY, 1, 0, rev()));
        assertEquals(b, service.snapshot(KEY).queue().get(0).image());
        // Index 5 is past the end, so the call is refused.
        assertFalse(service.removeQueued(KEY, 5, rev()));
        assertTrue(service.removeQueued(KEY, 0, rev()));
        assertTrue(service.clearQueue(KEY, rev()));
        assertTrue(service.snapshot(KEY).queue().isEmpty());
        // modes sets repeat and shuffle together.
        assertTrue(service.modes(KEY, RepeatMode.NONE, true, rev()));
        assertTrue(service.snapshot(KEY).shuffle());
    }

    @Test
    void purgeImageRemovesItFromLibrariesAndPlayback() {
        UUID id = playlist(new PlaylistSlide(a, 1000), new PlaylistSlide(b, 1000));
        service.play(KEY, owner, id, 0);
        // Purging a removes it from the playlist's slides and moves the current playback on to b.
        // Purging c, which appears nowhere, returns false.
        assertTrue(service.purgeImage(a));
        assertEquals(List.of(b), service.library(owner).find(id).slides().stream().map(PlaylistSlide::image).toList());
        assertEquals(b, service.snapshot(KEY).currentImage(), "the show moves past the purged slide");
        assertFalse(service.purgeImage(c));
    }

    @Test
    void storeSurvivesReloadAndFallsBackToItsBackup() throws Exception {
        UUID id = playlist(new PlaylistSlide(a, 1000));
        service.play(KEY, owner, id, 0);
        // 400 ms into the show, so the saved state includes an offset.
        service.tick(400);
        service.save();
        Path file = world.resolve(ScreenPlaylistService.FILE_NAME);

        ScreenPlaylistService reloaded = new ScreenPlaylistService();
        reloaded.init(world);
        // Equality of the snapshots and libraries shows that the reload restored the same playback
        // and slides.
        assertEquals(service.snapshot(KEY), reloaded.snapshot(KEY));
        assertEquals(service.library(owner), reloaded.library(owner));

        byte[] bytes = Files.readAllBytes(file);
        // Flipping the lowest bit of the last byte corrupts the main file. The service then loads
        // the .bak copy and stays healthy.
        bytes[bytes.length - 1] ^= 1;
        Files.write(file, bytes);
        ScreenPlaylistService fromBackup = new ScreenPlaylistService();
        fromBackup.init(world);
        assertTrue(fromBackup.healthy());
        assertEquals(id, fromBackup.library(owner).find(id).id());

        // With both files reduced to 30 zero bytes, init throws IllegalStateException. The service
        // is then unhealthy and refuses edits by returning null.
        Files.write(file, new byte[30]);
        Files.write(world.resolve(ScreenPlaylistService.FILE_NAME + ".bak"), new byte[30]);
        ScreenPlaylistService broken = new ScreenPlaylistService();
        assertThrows(IllegalStateException.class, () -> broken.init(world));
        assertFalse(broken.healthy());
        assertNull(broken.create(owner, "New", 0), "an unhealthy store refuses changes");
    }
}
