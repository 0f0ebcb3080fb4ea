/*
 * Drives screen ownership, trust, policies and networks through the same packets the access tab
 * uses, with StandInGame as the server and the client, and checks the parsed ScreenAccessSnapshot
 * answers. ask sends one ScreenAccessC2SPacket and returns the newest ScreenAccessS2CPacket, or
 * null if no new answer came. get asks with an empty key and revision 0. act first does a get,
 * then resends with that answer's key and revision, so its request is never stale. Both tests
 * share the request counter, start a server in their own temporary world and stop it at the end.
 */
package com.quavazo.simplyscreens.helpers;

import static com.quavazo.simplyscreens.StandInGame.image;
import static com.quavazo.simplyscreens.StandInGame.place;
import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.ScreenAccessSnapshot;
import com.quavazo.simplyscreens.ScreenNetworkService.Policy;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.StandInGame;
import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.network.ScreenAccessC2SPacket;
import com.quavazo.simplyscreens.network.ScreenAccessS2CPacket;
import com.quavazo.simplyscreens.network.UpdateScreenS2CPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Access and networks as the access tab drives them: ScreenAccessC2SPacket in, ScreenAccessS2CPacket out. */
class ScreenAccessTest {
    /**
     * JUnit supplies a fresh temporary directory for each test, and StandInGame.start uses it as
     * the world folder.
     */
    @TempDir Path world;
    /**
     * Pre-incremented on every request, so the first request carries id 1. An act sends two
     * requests and so adds two.
     */
    private long request;

    /**
     * Counting the answers before sending is what lets a request the server ignores give null
     * instead of the previous answer.
     */
    private ScreenAccessSnapshot ask(BlockPos pos, String key, long revision, String action, String value) {
        ServerPlayer me = Minecraft.getInstance().connection();
        int before = StandInGame.received(me, ScreenAccessS2CPacket.class).size();
        StandInGame.send(new ScreenAccessC2SPacket(pos, key, revision, action, value, ++request));
        List<ScreenAccessS2CPacket> answers = StandInGame.received(me, ScreenAccessS2CPacket.class);
        // Only the newest answer is parsed. If several came, the older ones are skipped.
        return answers.size() == before ? null : ScreenAccessSnapshot.parse(answers.get(answers.size() - 1).json);
    }

    private ScreenAccessSnapshot get(BlockPos pos) {
        return ask(pos, "", 0, "GET", "");
    }

    /** Acts with the key and revision of a fresh GET, as the GUI does. */
    private ScreenAccessSnapshot act(BlockPos pos, String action, String value) {
        // The key and revision come from this fresh answer, so the following request matches the
        // server's current state.
        ScreenAccessSnapshot now = get(pos);
        return ask(pos, now.key(), now.state().revision(), action, value);
    }

    @Test
    void claimTrustPoliciesTransferAndTheRedactedView() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ServerPlayer bob = server.join("Bob");
        BlockPos pos = new BlockPos(0, 64, 3);
        place(alex, pos, Direction.SOUTH);
        // The owner who placed the screen manages it, and the answer echoes the id of this
        // request.
        ScreenAccessSnapshot view = get(pos);
        assertTrue(view.manager() && view.success());
        assertEquals(request, view.requestId());

        view = act(pos, "TRUST", "Bob");
        assertTrue(view.success());
        assertEquals(Set.of(bob.getUUID()), view.state().trusted());
        assertEquals("Bob", view.names().get(bob.getUUID()));
        // One below the current revision counts as stale. The refusal still carries the current
        // state, which shows Bob is still trusted.
        view = ask(pos, view.key(), view.state().revision() - 1, "UNTRUST", bob.getUUID().toString());
        assertFalse(view.success()); // stale revision
        assertEquals(Set.of(bob.getUUID()), view.state().trusted());
        assertTrue(act(pos, "UNTRUST", bob.getUUID().toString()).state().trusted().isEmpty());
        // VIEW and CONTROL each take a policy name, and the answer shows the new value.
        assertEquals(Policy.TRUSTED, act(pos, "VIEW", "TRUSTED").state().view());
        assertEquals(Policy.OWNER, act(pos, "CONTROL", "OWNER").state().control());
        assertFalse(act(pos, "TRUST", "Nobody").success()); // no such player online

        // From here requests go out as Bob. He is no longer trusted, so he sees the owner but
        // cannot manage or trust.
        Minecraft.getInstance().connect(bob);
        view = get(pos);
        assertFalse(view.manager());
        assertEquals(alex.getUUID(), view.state().owner());
        assertFalse(act(pos, "TRUST", "Bob").success());
        server.getPlayerList().op(bob.nameAndId());
        // Operator status makes him a manager. Deopping him right after restores the untrusted
        // case for the checks that follow.
        assertTrue(get(pos).manager()); // operators manage every screen
        server.getPlayerList().deop(bob.nameAndId());
        // At 40, 64, 40 he is out of range. Moving back to 0.5, 64, 0.5 makes later requests
        // answered again.
        bob.teleportTo(40, 64, 40);
        assertNull(get(pos)); // too far away: no answer
        bob.teleportTo(0.5, 64, 0.5);

        BlockPos loose = new BlockPos(2, 64, 3); // set by the host, placed by nobody
        // The block is set directly with no placer, so the screen has no owner, and Bob's CLAIM
        // makes him owner and manager.
        server.overworld().setBlock(loose, BlockRegistries.SCREEN.get().defaultBlockState(), 3);
        view = act(loose, "CLAIM", "");
        assertTrue(view.success() && view.manager());
        assertEquals(bob.getUUID(), view.state().owner());

        // Back as Alex. After TRANSFER the answer still succeeds, but Alex is no longer a manager
        // and Bob is the owner.
        Minecraft.getInstance().connect(alex);
        view = act(pos, "TRANSFER", "Bob");
        assertTrue(view.success());
        assertFalse(view.manager());
        assertEquals(bob.getUUID(), view.state().owner());
        server.stop();
    }

    @Test
    void linkToNewAndExistingNetworksOverrideLocallyAndUnlink() {
        MinecraftServer server = StandInGame.start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        // Two screens facing each other, both placed by Alex. The three images all belong to
        // Alex's library.
        BlockPos a = new BlockPos(0, 64, 3), b = new BlockPos(0, 64, -3);
        ScreenBlockEntity first = place(alex, a, Direction.SOUTH), second = place(alex, b, Direction.NORTH);
        UUID picture = image(server, alex.getUUID()), other = image(server, alex.getUUID()), third = image(server, alex.getUUID());
        // select sets the screen's image on the server side and returns true when it is accepted.
        assertTrue(ScreenAccessService.select(alex, first, picture));

        // Linking to a new name creates the network under the key network/lobby. It takes the
        // linking player as owner and the screen's current image as its image.
        ScreenAccessSnapshot view = act(a, "LINK", "lobby");
        assertTrue(view.success());
        assertEquals("network/lobby", view.key());
        assertEquals(alex.getUUID(), view.state().owner());
        assertEquals(picture, view.state().image());
        // The server also sends an update with the network id and image, and the client-side block
        // entity at a ends up with the id.
        UpdateScreenS2CPacket update = StandInGame.last(alex, UpdateScreenS2CPacket.class);
        assertEquals("lobby", update.screenId);
        assertEquals(picture, update.image);
        assertEquals("lobby", ((ScreenBlockEntity) Minecraft.getInstance().level.getBlockEntity(a)).getScreenId());

        assertTrue(act(b, "LINK", "lobby").success()); // an existing network: b shows its image
        assertEquals(picture, second.getResolvedImageId());
        // Changing first's image changes the whole network, so second follows it from picture to
        // other.
        assertTrue(ScreenAccessService.select(alex, first, other));
        assertEquals(other, second.getResolvedImageId());
        // With OVERRIDE on, b keeps other while the network moves on to third. Turning it off
        // brings b back to third.
        assertTrue(act(b, "OVERRIDE", "true").success());
        assertTrue(ScreenAccessService.select(alex, first, third));
        assertEquals(third, first.getResolvedImageId());
        assertEquals(other, second.getResolvedImageId()); // shows its own content now
        assertTrue(act(b, "OVERRIDE", "false").success());
        assertEquals(third, second.getResolvedImageId());

        // A name with a space is refused.
        assertFalse(act(a, "LINK", "no spaces").success());
        // An empty name unlinks. The answer's key falls back to the screen's own access key and
        // the screen id becomes empty.
        view = act(a, "LINK", "");
        assertTrue(view.success());
        assertEquals(first.accessKey(), view.key());
        assertEquals("", first.getScreenId());
        assertEquals(third, first.getResolvedImageId()); // keeps what it showed
        // After unlinking, the registry holds a network entry under the screen's own access key,
        // still owned by Alex.
        assertEquals(alex.getUUID(), ScreenRegistry.networks().snapshot(first.accessKey()).owner());

        // Bob may create a network of his own from his own screen but may not join Alex's lobby.
        // Alex is likewise refused when linking to bobs.
        ServerPlayer bob = server.join("Bob");
        Minecraft.getInstance().connect(bob);
        ScreenBlockEntity bobs = place(bob, new BlockPos(2, 64, 3), Direction.SOUTH);
        assertTrue(act(bobs.getBlockPos(), "LINK", "bobs").success());
        assertFalse(act(bobs.getBlockPos(), "LINK", "lobby").success()); // Bob does not manage lobby
        Minecraft.getInstance().connect(alex);
        assertFalse(act(a, "LINK", "bobs").success());
        server.stop();
    }
}
