/*
 * Exercises the server side of the sphere browser by sending browser, action and invite payloads
 * through Loopback.sendToServer as if from a player's client. Each test then reads back what the
 * server pushed, using Loopback.lastSent for the newest payload of a type and the player's chat
 * messages. Every test boots a dedicated-server TestHost, where Dev is logged in first and further
 * players join through login. The helpers act, invite, last and clickAccept wrap the sending, the
 * waiting for a reply and the reading of the clickable [Accept] command. Messages are compared
 * word for word, so any change to the server's wording must be mirrored here.
 */
package com.zenlenor.dysoncubeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserAction;
import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserActionPayload;
import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserSummary;
import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserSyncPayload;
import com.zenlenor.dysoncubeproject.DysonNetwork.InvitePayload;
import com.zenlenor.dysoncubeproject.DysonNetwork.SphereSyncPayload;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Services;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.Loopback;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * D6 (server side): the sphere browser's payloads from a player's client, handled by DysonNetwork.
 */
class SphereBrowserTest {
    /**
     * A fresh directory per test, so spheres and players made by one test never show up in
     * another.
     */
    @TempDir
    Path world;

    /** D6: a browser request answers with every sphere, marked for the asking player. */
    @Test
    void requestListsEverySphere() {
        // Closing the host in try-with-resources stops the server even when an assertion fails
        // partway.
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer alice = host.login("Alice");
            // This makes a sphere with id "test" that no player owns; the listing below expects it
            // as "Unclaimed" with 2 beams.
            host.command(host.player, 4, "/dysoncubeproject set beams test 2");
            Loopback.sendToServer(host.player, new DysonNetwork.BrowserRequestPayload());
            // Collectors.toMap throws on a duplicate key, so building this map also checks that no
            // sphere id is listed twice.
            Map<String, BrowserSummary> listed = Loopback.lastSent(host.player, BrowserSyncPayload.TYPE).spheres().stream()
                    .collect(Collectors.toMap(BrowserSummary::sphereId, summary -> summary));
            // Personal spheres are keyed by their owner's UUID string.
            String dev = host.player.getUUID().toString(), cube = alice.getUUID().toString();
            // Both sides are sorted so the check ignores the server's listing order; exactly three
            // spheres are expected: Dev's, Alice's and "test".
            assertEquals(List.of(dev, cube, "test").stream().sorted().toList(), listed.keySet().stream().sorted().toList());
            // The flags are relative to the asking player: Dev is owner, member and subscriber of
            // his own sphere.
            assertTrue(listed.get(dev).owner() && listed.get(dev).member() && listed.get(dev).subscribed());
            // Alice's sphere carries her name, but for Dev it is neither owned nor subscribed.
            assertEquals(List.of("Alice", false, false), List.of(listed.get(cube).ownerName(), listed.get(cube).owner(), listed.get(cube).subscribed()));
            assertEquals("Unclaimed", listed.get("test").ownerName());
            assertEquals(2, listed.get("test").beams());
        }
    }

    /** D6: owners change access (everyone resynced), others join public, request semi-public (the owner gets a clickable accept), are refused private; PERSONAL returns. */
    @Test
    void accessJoinAndRequest() {
        // A new personal sphere starts private, as the refused join further down shows.
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer dev = host.player, alice = host.login("Alice");
            String cube = alice.getUUID().toString();
            // Only the owner may change access, so Dev's attempt on Alice's sphere is refused.
            act(dev, BrowserAction.SET_PUBLIC, cube);
            assertEquals("Only the Cube owner can change its access.", dev.receivedMessages().getLast());
            act(dev, BrowserAction.JOIN_OR_REQUEST, cube);
            assertEquals("This Dyson Cube is private.", dev.receivedMessages().getLast());

            // A public sphere lets others join at once, with no request step.
            act(alice, BrowserAction.SET_PUBLIC, cube);
            assertEquals("Cube access changed to public.", alice.receivedMessages().getLast());
            act(dev, BrowserAction.JOIN_OR_REQUEST, cube);
            assertEquals("Now using Dyson Cube '" + cube + "'.", dev.receivedMessages().getLast());
            // Joining pushes a sphere sync for the joined sphere and a browser sync that marks it
            // subscribed.
            assertEquals(cube, last(dev, SphereSyncPayload.TYPE).sphereId());
            assertTrue(last(dev, BrowserSyncPayload.TYPE).spheres().stream().anyMatch(s -> s.sphereId().equals(cube) && s.subscribed()));
            // PERSONAL moves Dev back to the sphere keyed by his own UUID, as the next sync shows.
            act(dev, BrowserAction.PERSONAL, cube);
            assertEquals("Returned to your personal Dyson Cube.", dev.receivedMessages().getLast());
            assertEquals(dev.getUUID().toString(), last(dev, SphereSyncPayload.TYPE).sphereId());
            // Going private drops Dev, whose client is resynced to his own sphere at once.
            act(dev, BrowserAction.JOIN_OR_REQUEST, cube);
            act(alice, BrowserAction.SET_PRIVATE, cube);
            assertEquals(dev.getUUID().toString(), last(dev, SphereSyncPayload.TYPE).sphereId());

            // Semi-public turns a join into a request sent to the owner.
            act(alice, BrowserAction.SET_SEMI_PUBLIC, cube);
            act(dev, BrowserAction.JOIN_OR_REQUEST, cube);
            assertEquals("Join request sent to Alice.", dev.receivedMessages().getLast());
            // The "[Accept]" at the end is a separate sibling component that carries the click
            // event clickAccept reads.
            assertEquals("Dev requested access to Dyson Cube '" + cube + "'. [Accept]", alice.receivedMessages().getLast());
            // [Accept] runs the (quoted) command that DysonCommandsTest covers.
            assertEquals("/dysoncubeproject sphere accept-request \"" + cube + "\" " + dev.getUUID(), clickAccept(alice));
            // While a request is unanswered, a second one is refused as already pending.
            act(dev, BrowserAction.JOIN_OR_REQUEST, cube);
            assertEquals("Your join request is already pending.", dev.receivedMessages().getLast());
        }
    }

    /** D6: an owner invites by name an online player (who gets a clickable accept) or a known offline one; unknown names and other cubes are refused. */
    @Test
    void invitesByName() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer dev = host.player, alice = host.login("Alice"), bob = host.login("Bob");
            String cube = alice.getUUID().toString();
            // Alice's sphere is still private, so even its owner cannot invite yet.
            assertEquals("Invitations are available only for your Semi-Public Cube.", invite(host, alice, cube, "Dev"));
            act(alice, BrowserAction.SET_SEMI_PUBLIC, cube);
            // After the switch to semi-public a non-owner still gets the same refusal as before.
            assertEquals("Invitations are available only for your Semi-Public Cube.", invite(host, dev, cube, "Bob"));
            assertEquals("Could not find player 'Nobody'.", invite(host, alice, cube, "Nobody"));

            // The name is trimmed and matched without regard to case: " dev " finds Dev.
            assertEquals("Invited Dev to the Cube.", invite(host, alice, cube, " dev "));
            // An accepted invite also resyncs the owner's browser.
            assertTrue(last(alice, BrowserSyncPayload.TYPE).spheres().stream().anyMatch(s -> s.sphereId().equals(cube) && s.owner()));
            assertEquals("Alice invited you to Dyson Cube '" + cube + "'. [Accept]", dev.receivedMessages().getLast());
            assertEquals("/dysoncubeproject sphere accept-invite \"" + cube + "\"", clickAccept(dev));

            // An offline name is looked up off the server thread: the lookup answers only once the
            // server has ticked.
            host.server.getPlayerList().remove(bob);
            // The latch holds the wrapped name lookup until the server has run a queued task, that
            // is, until it has ticked.
            CountDownLatch ticked = new CountDownLatch(1);
            // The original resolver is kept so that the wrapper can delegate to it once the wait
            // is over.
            Services.ProfileResolver resolver = host.server.services().profileResolver();
            // Replacing the services routes every name lookup through the waiting wrapper.
            host.server.setServices(new Services(name -> {
                try {
                    // If the lookup ran on the server thread, this wait would block the very tick
                    // that releases it, and invite's timeout would fail the test.
                    ticked.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return resolver.fetchByName(name);
            }));
            // The countdown is queued, not run, so it fires only when invite's loop ticks the
            // server.
            host.server.execute(ticked::countDown);
            assertEquals("Invited Bob to the Cube.", invite(host, alice, cube, "Bob"));
            // The invitation waits for Bob's next login.
            bob = host.login("Bob");
            // host.command returns the command's feedback, so Bob's accept of the stored
            // invitation is checked through what the command told him.
            assertEquals(List.of("Invitation accepted. You are now using that Cube."), host.command(bob, 0, "/dysoncubeproject sphere accept-invite " + cube));
        }
    }

    /** Sends an invite and ticks until the owner is told its outcome. */
    private static String invite(TestHost host, ServerPlayer owner, String cube, String name) {
        // The message count is recorded before sending, so the loop waits for a new message rather
        // than returning an older one.
        int told = owner.receivedMessages().size();
        // assertTimeoutPreemptively runs the body on another thread and abandons it after 10
        // seconds, so a reply that never comes fails the test instead of hanging it.
        return assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Loopback.sendToServer(owner, new InvitePayload(cube, name));
            while (owner.receivedMessages().size() == told) host.tick(1);
            return owner.receivedMessages().getLast();
        });
    }

    private static void act(ServerPlayer player, BrowserAction action, String sphereId) {
        Loopback.sendToServer(player, new BrowserActionPayload(action, sphereId));
    }

    private static <T extends CustomPacketPayload> T last(ServerPlayer player, CustomPacketPayload.Type<T> type) {
        return Loopback.lastSent(player, type);
    }

    /** The command behind the underlined [Accept] in the player's last chat message. */
    private static String clickAccept(ServerPlayer player) {
        // Assumes the last system message is a MutableComponent whose last sibling carries a
        // RunCommand click event; any other shape throws a ClassCastException and fails the test.
        return ((ClickEvent.RunCommand) ((MutableComponent) player.lastSystemMessage()).getSiblings().getLast().getStyle().clickEvent()).command();
    }
}
