/*
 * Drives the dysoncubeproject commands through a TestHost on the dedicated-server dist, with a
 * fresh world per test. Players type commands via host.command with a permission level and get
 * back the feedback lines. The console goes through performPrefixedCommand and its feedback list.
 * Browser actions and invitations are sent as Loopback payloads. Results are checked in the
 * overworld's DysonSphereSavedData and in the last SphereSyncPayload sent to a player.
 */
package com.zenlenor.dysoncubeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserAction;
import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserActionPayload;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.Loopback;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * D2 and D3: the /dysoncubeproject set|add and sphere commands, typed by players and by the console.
 */
class DysonCommandsTest {
    /**
     * JUnit gives each test a new empty directory, so spheres made in one test never carry over to
     * another.
     */
    @TempDir
    Path world;

    /** D2: an owner-level player and the console set and add beams and panels of a sphere. */
    @Test
    void ownerAndConsoleSetAndAddBeamsAndPanels() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            // Level 4 is the owner level that set and add need. Setting a sphere id that does not
            // exist yet creates it, as the later absence check in the guard test shows.
            assertEquals(List.of("Beams for Cube 'test' is now 10"), host.command(host.player, 4, "/dysoncubeproject set beams test 10"));
            // Ten beams carry at most forty panels.
            assertEquals(List.of("Solar panels for Cube 'test' is now 40"), host.command(host.player, 4, "/dysoncubeproject add panels test 100"));
            CommandSourceStack console = CommandSourceStack.console(host.server);
            // The id is quoted with surrounding spaces yet reaches sphere 'test', so the argument
            // is trimmed. The command returns 1, and adding -4 to 10 beams leaves 6.
            assertEquals(1, host.server.getCommands().performPrefixedCommand(console, "dysoncubeproject add beams \" test \" -4"));
            assertEquals("Beams for Cube 'test' is now 6", console.feedback.getFirst().getString());
            DysonSphere sphere = DysonSphereSavedData.get(host.server.overworld()).spheres().get("test");
            // The beam cut also cuts the panels: 6 beams carry at most 6 times 4 = 24, down from
            // 40.
            assertEquals(List.of(6, 24), List.of(sphere.beams(), sphere.solarPanels()));
            // The sphere id argument suggests the spheres that exist: Dev's personal one and "test".
            List<String> suggested = host.server.getCommands().getDispatcher()
                    .getCompletionSuggestions("dysoncubeproject set beams ", CommandSourceStack.player(host.player, 4)).join().getList();
            assertEquals(Set.of("test", host.player.getUUID().toString()), Set.copyOf(suggested));
        }
    }

    /** D2: game masters cannot use set|add, set refuses negatives, results stay between 0 and the caps without overflow. */
    @Test
    void setAndAddAreGuardedAndClamped() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            // At level 2 the set literal is not offered, so the parser reports an unknown command
            // rather than a permission message.
            assertTrue(host.command(host.player, 2, "/dysoncubeproject set beams test 1").getFirst().startsWith("Unknown or incomplete command"));
            assertTrue(host.command(host.player, 4, "/dysoncubeproject set beams test -1").getFirst().startsWith("Integer must not be less than 0"));
            // The refused negative value creates no sphere either.
            assertFalse(DysonSphereSavedData.get(host.server.overworld()).spheres().containsKey("test"));

            // Caps: 100000 panels, 4 panels a beam, so 25000 beams.
            assertEquals(List.of("Beams for Cube 'test' is now 25000"), host.command(host.player, 4, "/dysoncubeproject set beams test 2147483647"));
            // The first add already reaches the 100000 cap. The second shows that adding the
            // maximum int again saturates instead of wrapping round.
            host.command(host.player, 4, "/dysoncubeproject add panels test 2147483647");
            assertEquals(List.of("Solar panels for Cube 'test' is now 100000"), host.command(host.player, 4, "/dysoncubeproject add panels test 2147483647"));
            // Removing every beam also removes the panels they carried.
            assertEquals(List.of("Beams for Cube 'test' is now 0"), host.command(host.player, 4, "/dysoncubeproject add beams test -2147483648"));
            assertEquals(0, DysonSphereSavedData.get(host.server.overworld()).spheres().get("test").solarPanels());
        }
    }

    /** D3: a player joins a public sphere, accepts an invitation, and an owner accepts a join request. */
    @Test
    void playersJoinAcceptInvitesAndAcceptRequests() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer alice = host.login("Alice"), bob = host.login("Bob");
            // A player's personal sphere id is that player's UUID string.
            String cube = alice.getUUID().toString();
            Loopback.sendToServer(alice, new BrowserActionPayload(BrowserAction.SET_SEMI_PUBLIC, cube));
            Loopback.sendToServer(alice, new DysonNetwork.InvitePayload(cube, "Bob"));
            host.tick(1);
            assertEquals(List.of("Invitation accepted. You are now using that Cube."), host.command(bob, 0, "/dysoncubeproject sphere accept-invite " + cube));

            // The host's player asks to join the semi-public sphere, which leaves a pending
            // request the owner accepts by naming the requester's UUID.
            Loopback.sendToServer(host.player, new BrowserActionPayload(BrowserAction.JOIN_OR_REQUEST, cube));
            assertEquals(List.of("Dyson Cube request accepted."), host.command(alice, 0, "/dysoncubeproject sphere accept-request " + cube + " " + host.player.getUUID()));
            assertEquals("Alice accepted your Dyson Cube request. You are now using that Cube.", host.player.receivedMessages().getLast());
            // Accepting also sends the requester a sphere sync naming the sphere they now use.
            assertEquals(cube, Loopback.lastSent(host.player, DysonNetwork.SphereSyncPayload.TYPE).sphereId());

            ServerPlayer carol = host.login("Carol");
            // Once the sphere is public, join works with no invitation or request, and the quoted
            // id is accepted.
            Loopback.sendToServer(alice, new BrowserActionPayload(BrowserAction.SET_PUBLIC, cube));
            assertEquals(List.of("Now using Dyson Cube '" + cube + "'."), host.command(carol, 0, "/dysoncubeproject sphere join \"" + cube + "\""));
            assertEquals(cube, Loopback.lastSent(carol, DysonNetwork.SphereSyncPayload.TYPE).sphereId());
        }
    }

    /** D3: the sphere commands do nothing for the console and give each refusal its message; an offline requester is not told. */
    @Test
    void sphereCommandsRefuse() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer alice = host.login("Alice"), bob = host.login("Bob");
            String cube = alice.getUUID().toString();
            CommandSourceStack console = CommandSourceStack.console(host.server);
            // The console has no player to subscribe, so join returns 0 and gives no feedback at
            // all.
            assertEquals(0, host.server.getCommands().performPrefixedCommand(console, "dysoncubeproject sphere join " + cube));
            assertTrue(console.feedback.isEmpty());

            String noAccess = "You do not have access to that Dyson Cube.";
            assertEquals(List.of(noAccess), host.command(bob, 0, "/dysoncubeproject sphere join " + cube));
            // An unknown id gets the same no-access message and is not created by the attempt.
            assertEquals(List.of(noAccess), host.command(bob, 0, "/dysoncubeproject sphere join nowhere"));
            assertFalse(DysonSphereSavedData.get(host.server.overworld()).spheres().containsKey("nowhere"));
            assertEquals(List.of("That Dyson Cube invitation is no longer available."), host.command(bob, 0, "/dysoncubeproject sphere accept-invite " + cube));
            assertEquals(List.of("Invalid player UUID."), host.command(alice, 0, "/dysoncubeproject sphere accept-request " + cube + " not-a-uuid"));

            Loopback.sendToServer(alice, new BrowserActionPayload(BrowserAction.SET_SEMI_PUBLIC, cube));
            Loopback.sendToServer(bob, new BrowserActionPayload(BrowserAction.JOIN_OR_REQUEST, cube));
            String notPending = "That request is no longer pending or you do not own the Cube.";
            // Only the owner can accept. The requester accepting their own request is refused, and
            // so is the owner accepting for a player who never asked.
            assertEquals(List.of(notPending), host.command(bob, 0, "/dysoncubeproject sphere accept-request " + cube + " " + bob.getUUID()));
            assertEquals(List.of(notPending), host.command(alice, 0, "/dysoncubeproject sphere accept-request " + cube + " " + host.player.getUUID()));

            // With the requester removed from the player list, acceptance still subscribes them in
            // saved data but sends them no message.
            host.server.getPlayerList().remove(bob);
            int told = bob.receivedMessages().size();
            assertEquals(List.of("Dyson Cube request accepted."), host.command(alice, 0, "/dysoncubeproject sphere accept-request " + cube + " " + bob.getUUID()));
            assertEquals(told, bob.receivedMessages().size());
            assertEquals(cube, DysonSphereSavedData.get(host.server.overworld()).subscribedSphere(bob.getUUID()));
        }
    }
}
