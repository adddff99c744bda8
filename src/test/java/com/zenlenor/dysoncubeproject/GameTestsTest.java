package com.zenlenor.dysoncubeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D15 and K6: the game tests of both mods and the cosmetic-armor test pass under `/test runall`. */
class GameTestsTest {
    @TempDir
    Path world;

    /** D15 and K6: the player runs `/test runall` as in the launcher; the stress test replaces local presence only where its variable is set. */
    @Test
    void runAllPassesEveryRegisteredGameTest() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            host.command(host.player, 4, "/test runall");
            for (int tick = 0; tick < 10_000 && GameTestRunner.isRunning(); tick++) host.tick(1);
            String anchor = Boolean.parseBoolean(System.getenv("KAKUNECORE_RUN_PLAYER_ANCHOR_STRESS")) ? "player_anchor_stress" : "player_anchor_local_presence";
            List<String> told = host.player.receivedMessages();
            for (String test : List.of("dysoncubeproject:sphere_state", "dysoncubeproject:logistics", "kakunecore:" + anchor,
                    "kakunecore:max_health_cap", "kakunecore:cosmetic_inventory")) {
                assertTrue(told.stream().anyMatch(line -> line.startsWith("PASS " + test + " ")), test);
            }
            assertEquals(List.of("Running 5 tests...", "5 passed, 0 failed"), List.of(told.getFirst(), told.getLast()));
        }
    }
}
