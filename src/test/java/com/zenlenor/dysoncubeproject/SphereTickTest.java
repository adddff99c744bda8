/*
 * Checks what the server does with spheres at login and on each overworld tick: a personal sphere
 * keyed by the player's UUID, with a sync sent at login, one tick's power output per tick, a sync
 * to every player every 20 ticks and progress advancements every 200 ticks. Time is driven with
 * host.tick, and sphere counts are set through the owner-level commands in TestHost.setSphere.
 * Whether a sync went out is detected by comparing the payload object from Loopback.lastSent
 * before and after a tick.
 */
package com.zenlenor.dysoncubeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserAction;
import com.zenlenor.dysoncubeproject.DysonNetwork.BrowserActionPayload;
import com.zenlenor.dysoncubeproject.DysonNetwork.SphereSyncPayload;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.Loopback;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * D4 and D5: the login sync, and what each overworld tick does for spheres and players.
 */
class SphereTickTest {
    @TempDir
    Path world;

    /** D4: a player logging in gets a personal sphere whose id is their UUID, and a sync of it; logging in again keeps it. */
    @Test
    void loginGivesPersonalSphereAndSync() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer newcomer = host.login("Newcomer");
            String id = newcomer.getUUID().toString();
            DysonSphere sphere = DysonSphereSavedData.get(host.server.overworld()).spheres().get(id);
            assertTrue(sphere.isOwner(newcomer.getUUID()));
            assertEquals("Newcomer", sphere.ownerName());
            // A fresh sphere syncs with zero beams, zero panels and nothing stored.
            assertEquals(new SphereSyncPayload(id, 0, 0, 100_000, 0, 0), Loopback.lastSent(newcomer, SphereSyncPayload.TYPE));

            // After logout and login the sync carries 3 beams, so login reuses the saved sphere
            // instead of creating a new one.
            host.command(host.player, 4, "/dysoncubeproject set beams " + id + " 3");
            host.server.getPlayerList().remove(newcomer);
            newcomer = host.login("Newcomer");
            assertEquals(3, Loopback.lastSent(newcomer, SphereSyncPayload.TYPE).beams());
        }
    }

    /** D5: every sphere generates power on each overworld tick, and every player is synced once each 20 ticks. */
    @Test
    void ticksGeneratePowerAndSyncEveryTwentyTicks() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer alice = host.login("Alice");
            String dev = host.player.getUUID().toString();
            // 10 beams and 40 panels; with 1 beam and 2 panels on "test", the stored power below
            // works out to 1,000 FE per panel: 40 × 1,000 = 40,000 and 2 × 1,000 = 2,000.
            host.setSphere(dev, 10, 40);
            host.setSphere("test", 1, 2);
            host.tick(3);
            DysonSphereSavedData data = DysonSphereSavedData.get(host.server.overworld());
            // Power does not pile up from tick to tick: storage holds one tick's output.
            assertEquals(40_000L, data.spheres().get(dev).storedPower());
            assertEquals(2_000L, data.spheres().get("test").storedPower());

            List<Long> devSyncs = new ArrayList<>(), aliceSyncs = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                // The game time is read before the tick, so a sync is recorded under the pre-tick
                // time, here 20 and 40.
                long time = host.server.overworld().getGameTime();
                // The payload objects are kept so that a later send can be spotted by identity; an
                // equal but new payload still counts as a sync.
                SphereSyncPayload devBefore = Loopback.lastSent(host.player, SphereSyncPayload.TYPE), aliceBefore = Loopback.lastSent(alice, SphereSyncPayload.TYPE);
                host.tick(1);
                if (Loopback.lastSent(host.player, SphereSyncPayload.TYPE) != devBefore) devSyncs.add(time);
                if (Loopback.lastSent(alice, SphereSyncPayload.TYPE) != aliceBefore) aliceSyncs.add(time);
            }
            assertEquals(List.of(20L, 40L), devSyncs);
            // Alice is synced on the same ticks as Dev: all players are synced together.
            assertEquals(devSyncs, aliceSyncs);
            // After 40 more ticks the stored power is still 40,000, one tick's output.
            assertEquals(new SphereSyncPayload(dev, 10, 40, 100_000, 40_000, 0), Loopback.lastSent(host.player, SphereSyncPayload.TYPE));
        }
    }

    /** D5: every 200 ticks each player gets the progress advancements reached by the sphere they use. */
    @Test
    void progressAdvancementsEveryTwoHundredTicks() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer alice = host.login("Alice"), bob = host.login("Bob");
            String dev = host.player.getUUID().toString();
            // Dev makes his sphere public and Alice joins it, so Alice uses Dev's sphere while Bob
            // stays on his own empty one.
            Loopback.sendToServer(host.player, new BrowserActionPayload(BrowserAction.SET_PUBLIC, dev));
            Loopback.sendToServer(alice, new BrowserActionPayload(BrowserAction.JOIN_OR_REQUEST, dev));
            host.tick(1);
            // 30% of the 100000 panel cap.
            host.setSphere(dev, 25000, 30000);
            // No 200-tick check has run since the panels were set, so nothing has been granted
            // yet.
            host.tick(199);
            assertEquals(List.of(false, false, false, false, false, false), done(host, host.player));
            host.tick(1);
            // 30% passes the 5, 15 and 25 milestones but not 50, 75 or 100.
            assertEquals(List.of(true, true, true, false, false, false), done(host, host.player));
            // Alice is granted the same milestones because she uses Dev's sphere.
            assertEquals(done(host, host.player), done(host, alice));
            assertEquals(List.of(false, false, false, false, false, false), done(host, bob));
        }
    }

    /**
     * The milestone numbers form the last path segment of each advancement id, and the order of
     * the returned list follows them.
     */
    private static List<Boolean> done(TestHost host, ServerPlayer player) {
        return List.of(5, 15, 25, 50, 75, 100).stream().map(milestone -> player.getAdvancements().getOrStartProgress(host.server.getAdvancements()
                .get(Identifier.fromNamespaceAndPath("dysoncubeproject", "main/em_railejector_controller/" + milestone))).isDone()).toList();
    }
}
