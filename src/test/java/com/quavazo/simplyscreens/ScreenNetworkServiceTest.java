/*
 * Tests ScreenNetworkService against a JSON file in a JUnit temporary directory, with a new
 * service built before each test so no state carries over. One test walks a network through
 * claiming, view and control policies, trust, a display linked to the network, and ownership
 * transfer. The others check that each change names the current revision and bumps it by one, that
 * a second service reading the same file sees identical state, and that ScreenAccessSnapshot JSON
 * stays within MAX_JSON even with hundreds of trusted players.
 */
package com.quavazo.simplyscreens;

import com.quavazo.simplyscreens.ScreenNetworkService.Actor;
import com.quavazo.simplyscreens.ScreenNetworkService.DisplayState;
import com.quavazo.simplyscreens.ScreenNetworkService.Policy;
import com.quavazo.simplyscreens.ScreenNetworkService.State;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.quavazo.simplyscreens.ScreenNetworkService.Permission.*;
import static org.junit.jupiter.api.Assertions.*;

class ScreenNetworkServiceTest {
    static final UUID OWNER = UUID.randomUUID(), FRIEND = UUID.randomUUID(), IMAGE = UUID.randomUUID(), NEXT = UUID.randomUUID();
    static final Actor OWNER_ACTOR = new Actor(OWNER, false), FRIEND_ACTOR = new Actor(FRIEND, false),
            STRANGER = new Actor(UUID.randomUUID(), false), BOT = Actor.automation();
    /**
     * network("a/b") throws, so network names may not contain a slash.
     */
    static final String HALL = ScreenNetworkService.network("hall");
    @TempDir Path dir;
    ScreenNetworkService networks;

    @BeforeEach
    void setUp() {
        // The second argument is the refresh callback; null means none here, while the control
        // tests pass one that records refreshed keys.
        networks = new ScreenNetworkService(dir.resolve("screen_networks.json"), null);
    }

    @Test
    void permissionsFollowOwnerPoliciesAndTrust() {
        // ensure with a null image and null owner leaves the network unclaimed, so automation may
        // manage it but cannot claim it.
        networks.ensure(HALL, null, null);
        assertTrue(networks.allowed(HALL, BOT, MANAGE));
        assertFalse(networks.claim(HALL, BOT));
        // Claiming bumps the revision from 0 to 1, which the next access call must name. Each
        // later success adds one: the view change gives 2, trust gives 3, untrust gives 4, and the
        // transfer runs at 4.
        assertTrue(networks.claim(HALL, OWNER_ACTOR));
        assertFalse(networks.claim(HALL, STRANGER));
        assertFalse(networks.allowed(HALL, BOT, MANAGE));
        assertTrue(networks.allowed(HALL, new Actor(STRANGER.id(), true), MANAGE));
        // Before any policy change a stranger may view but not control.
        assertTrue(networks.allowed(HALL, STRANGER, VIEW));
        assertFalse(networks.allowed(HALL, STRANGER, CONTROL));
        assertTrue(networks.access(HALL, OWNER_ACTOR, 1, "VIEW", "OWNER"));
        assertTrue(networks.access(HALL, OWNER_ACTOR, 2, "TRUST", FRIEND.toString()));
        assertFalse(networks.allowed(HALL, STRANGER, VIEW));
        assertTrue(networks.allowed(HALL, FRIEND_ACTOR, VIEW));
        assertTrue(networks.allowed(HALL, FRIEND_ACTOR, CONTROL));
        // Revision 3 is current here, so the refusal comes from the friend lacking MANAGE: trust
        // grants CONTROL but not policy changes.
        assertFalse(networks.access(HALL, FRIEND_ACTOR, 3, "CONTROL", "EVERYONE"));

        UUID screen = UUID.randomUUID();
        String display = ScreenNetworkService.display(screen);
        networks.ensure(display, null, null);
        // Linking the display to "hall" makes accessKey return the hall network's key, so hall's
        // OWNER view policy now hides the display from strangers and refuses their content changes
        // too.
        networks.setDisplayState(screen, new DisplayState("hall", false));
        assertEquals(HALL, networks.accessKey(display));
        assertFalse(networks.allowed(display, STRANGER, VIEW));
        assertFalse(networks.selectContent(display, HALL, STRANGER, NEXT, 0));

        assertTrue(networks.access(HALL, OWNER_ACTOR, 3, "UNTRUST", FRIEND.toString()));
        assertFalse(networks.allowed(HALL, FRIEND_ACTOR, CONTROL));
        assertTrue(networks.access(HALL, OWNER_ACTOR, 4, "TRANSFER", FRIEND.toString()));
        assertTrue(networks.allowed(HALL, FRIEND_ACTOR, MANAGE));
        // After TRANSFER the former owner loses MANAGE like any other player.
        assertFalse(networks.allowed(HALL, OWNER_ACTOR, MANAGE));
        assertFalse(networks.allowed("network/unknown", STRANGER, VIEW));
    }

    @Test
    void changesNeedTheExpectedRevisionAndBumpIt() {
        assertTrue(networks.createOwned(HALL, OWNER, IMAGE));
        // createOwned refuses a key that already exists, whoever asks.
        assertFalse(networks.createOwned(HALL, FRIEND, null));
        // select carries the expected revision: 1 is stale because a new network starts at 0.
        assertFalse(networks.select(HALL, OWNER_ACTOR, NEXT, 1));
        assertTrue(networks.select(HALL, OWNER_ACTOR, NEXT, 0));
        assertEquals(1, networks.snapshot(HALL).revision());
        // Revision 0 is now stale. The next three calls use the current revision 1 and fail on
        // their arguments: an unknown policy name, a trust target that is not a UUID, and an
        // unknown action.
        assertFalse(networks.access(HALL, OWNER_ACTOR, 0, "VIEW", "TRUSTED"));
        assertFalse(networks.access(HALL, OWNER_ACTOR, 1, "VIEW", "NOBODY"));
        assertFalse(networks.access(HALL, OWNER_ACTOR, 1, "TRUST", "Alex"));
        assertFalse(networks.access(HALL, OWNER_ACTOR, 1, "RENAME", "x"));
        assertTrue(networks.access(HALL, OWNER_ACTOR, 1, "VIEW", "TRUSTED"));
        assertEquals(Policy.TRUSTED, networks.snapshot(HALL).view());
        assertFalse(networks.setImage(HALL, NEXT));
        assertTrue(networks.setImage(HALL, null));
        assertEquals(3, networks.snapshot(HALL).revision());
        assertFalse(networks.setImage("network/unknown", IMAGE));
        assertThrows(IllegalArgumentException.class, () -> ScreenNetworkService.network("a/b"));
        assertEquals("hall", ScreenRegistryHelper.normalizeScreenId("  hall "));
    }

    @Test
    void everythingIsThereAgainAfterAReload() {
        UUID screen = UUID.randomUUID();
        networks.createOwned(HALL, OWNER, IMAGE);
        networks.access(HALL, OWNER_ACTOR, 0, "TRUST", FRIEND.toString());
        networks.ensure(ScreenNetworkService.display(screen), NEXT, null);
        networks.setDisplayState(screen, new DisplayState("hall", true));
        // A second service on the same file sees only what the first one persisted.
        ScreenNetworkService reloaded = new ScreenNetworkService(dir.resolve("screen_networks.json"), null);
        assertEquals(networks.keys(), reloaded.keys());
        assertEquals(networks.snapshot(HALL), reloaded.snapshot(HALL));
        assertEquals(new DisplayState("hall", true), reloaded.displayState(screen));
        assertEquals(NEXT, reloaded.snapshot(ScreenNetworkService.display(screen)).image());
        assertTrue(reloaded.allowed(HALL, FRIEND_ACTOR, CONTROL));
        // Revision 1 is the value after the TRUST change, so the revision counter itself survived
        // the reload.
        assertTrue(reloaded.select(HALL, FRIEND_ACTOR, NEXT, 1));
    }

    @Test
    void accessSnapshotFitsThePacketAndReadsBack() {
        // State arguments follow the record's component order. The trusted set and names here are
        // small enough to round-trip unchanged through toJson and parse.
        State small = new State(OWNER, Set.of(FRIEND), Policy.TRUSTED, Policy.OWNER, null, "IMAGE", -1, 0, 7);
        ScreenAccessSnapshot snapshot = new ScreenAccessSnapshot(HALL, small, true, true, false, Map.of(OWNER, "Alex", FRIEND, "Sam"), 42);
        assertEquals(snapshot, ScreenAccessSnapshot.parse(snapshot.toJson()));

        Set<UUID> crowd = new HashSet<>();
        while (crowd.size() < 300) crowd.add(UUID.randomUUID());
        State large = new State(OWNER, crowd, Policy.TRUSTED, Policy.OWNER, IMAGE, "IMAGE", -1, 0, 7);
        String json = new ScreenAccessSnapshot(HALL, large, true, false, true, Map.of(OWNER, "Alex"), 43).toJson();
        // toJson keeps the output within MAX_JSON by dropping some trusted entries. What remains
        // is non-empty, a subset of the real set, and the names, override flag and request id
        // survive intact.
        assertTrue(json.length() <= ScreenAccessSnapshot.MAX_JSON);
        ScreenAccessSnapshot read = ScreenAccessSnapshot.parse(json);
        assertFalse(read.state().trusted().isEmpty());
        assertTrue(crowd.containsAll(read.state().trusted()));
        assertEquals("Alex", read.names().get(OWNER));
        assertTrue(read.override());
        assertEquals(43, read.requestId());
    }
}
