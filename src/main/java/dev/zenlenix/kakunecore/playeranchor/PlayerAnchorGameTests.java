/*
 * Registers and runs the Player Anchor game tests. Test functions go into the test-function
 * registry through a deferred register that must be attached to the mod event bus, and the tests
 * are registered in their own environment. An environment variable chooses between two tests: a
 * short check of fake-player presence, chunk tickets and cleanup, or a tick-scheduled stress run
 * over 16 anchors. The stress run logs tick-time, heap, GC and nearest-player timings at each
 * phase.
 */
package dev.zenlenix.kakunecore.playeranchor;

import com.mojang.authlib.GameProfile;

import dev.zenlenix.kakunecore.KakuneCore;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PlayerAnchorGameTests {
    /**
     * Holds both test functions under the kakunecore namespace; the registered keys are later
     * passed to FunctionGameTestInstance, so the register must be attached through
     * registerFunctions before tests are registered.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS = DeferredRegister.create(
        BuiltInRegistries.TEST_FUNCTION,
        "kakunecore"
    );
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> LOCAL_PRESENCE =
        TEST_FUNCTIONS.register(
            "player_anchor_local_presence",
            () -> PlayerAnchorGameTests::testLocalPresence
        );
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> STRESS =
        TEST_FUNCTIONS.register("player_anchor_stress", () -> PlayerAnchorGameTests::testStress);
    /**
     * Boolean.parseBoolean returns false for a null value, so an unset variable selects the local
     * presence test and only the exact text "true" (any case) selects the stress test.
     */
    private static final boolean RUN_STRESS =
        Boolean.parseBoolean(System.getenv("KAKUNECORE_RUN_PLAYER_ANCHOR_STRESS"));
    private static final int STRESS_ANCHORS = 16;
    private static final int STRESS_RADIUS = 2;
    /**
     * Side length 2*2+1 = 5, so each anchor manages 25 chunks, and 16 anchors give the 400 fake
     * players and tickets named in the stress messages.
     */
    private static final int STRESS_CHUNKS_PER_ANCHOR = (STRESS_RADIUS * 2 + 1) * (STRESS_RADIUS * 2 + 1);

    private PlayerAnchorGameTests() {
    }

    public static void registerFunctions(final IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
    }

    /**
     * Registers exactly one test per run, chosen by RUN_STRESS, in a shared environment whose
     * AllOf is built with no definitions.
     */
    public static void register(final RegisterGameTestsEvent event) {
        final Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
            Identifier.fromNamespaceAndPath("kakunecore", "player_anchor"),
            new TestEnvironmentDefinition.AllOf()
        );

        if (RUN_STRESS) {
            // The 650-tick limit leaves room after the stress test's last scheduled phase at tick
            // 590.
            final TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                Identifier.withDefaultNamespace("empty"),
                650,
                0,
                true,
                Rotation.NONE
            );
            event.registerTest(
                Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_stress"),
                new FunctionGameTestInstance(STRESS.getKey(), data)
            );
        } else {
            // Forty ticks suffices because the local presence test does all its work and calls
            // succeed in its first invocation.
            final TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                Identifier.withDefaultNamespace("empty"),
                40,
                0,
                true,
                Rotation.NONE
            );
            event.registerTest(
                Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_local_presence"),
                new FunctionGameTestInstance(LOCAL_PRESENCE.getKey(), data)
            );
        }
    }

    /**
     * Runs one pass that checks the anchor's own fake player, then a remote chunk through the
     * three modes, then a second anchor, then removal by breaking both blocks. Each step relies on
     * the state left by the one before.
     */
    private static void testLocalPresence(final GameTestHelper helper) {
        final BlockPos relative = new BlockPos(1, 1, 1);
        helper.setBlock(relative, PlayerAnchorRegistry.PLAYER_ANCHOR.get());
        final BlockPos absolute = helper.absolutePos(relative);
        // Later steps need the block entity to call bindTo, setMode and the load hooks directly,
        // so the test stops here if it is missing.
        if (!(helper.getLevel().getBlockEntity(absolute) instanceof PlayerAnchorBlockEntity anchor)) {
            helper.fail("Player Anchor block entity was not created");
            return;
        }

        final UUID ownerId = UUID.fromString("d40f6ec4-8f89-44a9-b6a8-10b699fa64ea");
        // Binding an owner is what makes the manager create the anchor's local fake player, which
        // is read back on the next line.
        anchor.bindTo(new GameProfile(ownerId, "AnchorOwner"));

        FakePlayer fake = PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute);
        require(helper, fake != null, "Anchor must create a FakePlayer");
        require(helper, fake.isFakePlayer(), "Anchor player must remain identifiable as fake");
        require(helper, !fake.getUUID().equals(ownerId), "Synthetic UUID must differ from owner UUID");
        require(helper, helper.getLevel().players().contains(fake), "ServerLevel players collection must contain anchor");
        require(
            helper,
            !helper.getLevel().getServer().getPlayerList().getPlayers().contains(fake),
            "Global login player list must not contain anchor"
        );

        // The query point is 10 blocks from the fake player and the search radius is 16, so the
        // fake player must be within range and count as the nearest player.
        final Player near = helper.getLevel().getNearestPlayer(
            fake.getX() + 10.0D,
            fake.getY(),
            fake.getZ(),
            16.0D,
            false
        );
        require(helper, near == fake, "Nearest-player query at 10 blocks must find anchor");

        // At 30 blocks away the fake player lies outside the 16-block radius, so a different
        // result or null is expected.
        final Player far = helper.getLevel().getNearestPlayer(
            fake.getX() + 30.0D,
            fake.getY(),
            fake.getZ(),
            16.0D,
            false
        );
        require(helper, far != fake, "Nearest-player query at 30 blocks must not find anchor");
        require(
            helper,
            helper.getLevel().getEntitiesOfClass(ServerPlayer.class, new AABB(absolute).inflate(2.0D)).contains(fake),
            "ServerPlayer entity query must find anchor"
        );

        // The UUID is saved before the unload and load hooks run, because the fake-player instance
        // is replaced and only the UUID is expected to carry over.
        final UUID stableFakeId = fake.getUUID();
        anchor.onChunkUnloaded();
        require(helper, !helper.getLevel().players().contains(fake), "Chunk unload must remove local fake-player presence");
        anchor.onLoad();
        final FakePlayer reloadedFake = PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute);
        require(helper, reloadedFake != null, "Chunk reload must restore local fake-player presence");
        require(helper, reloadedFake != fake, "Chunk reload must replace the discarded fake-player instance");
        require(helper, reloadedFake.getUUID().equals(stableFakeId), "Chunk reload must preserve the synthetic UUID");
        fake = reloadedFake;

        // The remote chunk is offset by 4 in both axes from the anchor's chunk. The test expects
        // setMode to accept it, which places it inside the anchor's managed grid.
        final ChunkPos center = ChunkPos.containing(absolute);
        final int remoteChunkX = center.x() + 4;
        final int remoteChunkZ = center.z() + 4;
        final long remoteChunk = ChunkPos.pack(remoteChunkX, remoteChunkZ);
        // The expected UUID is computed from level, anchor position and packed chunk before any
        // mode is set, so the check below confirms the manager derives it the same way.
        final UUID remoteFakeId =
            PlayerAnchorFakePlayerManager.syntheticUuid(helper.getLevel(), absolute, remoteChunk);

        // Modes: 1 = chunkload only, 2 = fake player only, 3 = both.
        require(helper, anchor.setMode(remoteChunkX, remoteChunkZ, PlayerAnchorBlockEntity.MODE_FAKE_PLAYER),
            "Fake-only mode must be accepted inside the grid");
        PlayerAnchorFakePlayer remoteFake =
            PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute, remoteChunk);
        require(
            helper,
            remoteFake != null && remoteFake.getUUID().equals(remoteFakeId),
            "Fake-only mode must create the expected fake player"
        );
        require(
            helper,
            helper.getLevel().players().contains(remoteFake),
            "Fake-only mode must expose its fake player to local player queries"
        );
        // The final boolean of verifyTargetTicket picks the ticket kind: false checks the
        // non-natural-spawning ticket and true the natural-spawning one. Fake-only mode must hold
        // neither.
        require(
            helper,
            !PlayerAnchorChunkLoader.verifyTargetTicket(helper.getLevel(), absolute, remoteChunkX, remoteChunkZ, false)
                && !PlayerAnchorChunkLoader.verifyTargetTicket(
                    helper.getLevel(),
                    absolute,
                    remoteChunkX,
                    remoteChunkZ,
                    true
                ),
            "Fake-only mode must not force-load its target chunk"
        );

        require(helper, anchor.setMode(remoteChunkX, remoteChunkZ, PlayerAnchorBlockEntity.MODE_BOTH),
            "Combined mode must be accepted");
        // Moving from fake-only to both must add only the natural-spawning ticket. The identity
        // check after it requires the same fake-player instance to be kept rather than recreated.
        require(
            helper,
            !PlayerAnchorChunkLoader.verifyTargetTicket(helper.getLevel(), absolute, remoteChunkX, remoteChunkZ, false)
                && PlayerAnchorChunkLoader.verifyTargetTicket(
                    helper.getLevel(),
                    absolute,
                    remoteChunkX,
                    remoteChunkZ,
                    true
                ),
            "Combined mode must own a natural-spawning target ticket"
        );
        require(
            helper,
            PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute, remoteChunk)
                == remoteFake,
            "Combined mode must retain its fake player"
        );

        require(helper, anchor.setMode(remoteChunkX, remoteChunkZ, PlayerAnchorBlockEntity.MODE_CHUNK_LOADED),
            "Chunkload-only mode must be accepted");
        // Chunkload-only mode flips which ticket is held: the non-natural-spawning one is present
        // and the natural-spawning one is gone.
        require(
            helper,
            PlayerAnchorChunkLoader.verifyTargetTicket(helper.getLevel(), absolute, remoteChunkX, remoteChunkZ, false)
                && !PlayerAnchorChunkLoader.verifyTargetTicket(
                    helper.getLevel(),
                    absolute,
                    remoteChunkX,
                    remoteChunkZ,
                    true
                ),
            "Chunkload-only mode must own a non-natural-spawning target ticket"
        );
        // Leaving fake-player mode must drop both the manager's entry and the level's player list
        // entry for that chunk.
        require(
            helper,
            PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute, remoteChunk) == null
                && !helper.getLevel().players().contains(remoteFake),
            "Chunkload-only mode must remove its fake player"
        );

        require(helper, anchor.setMode(remoteChunkX, remoteChunkZ, PlayerAnchorBlockEntity.MODE_BOTH),
            "Combined mode must be restorable after chunkload-only mode");
        require(
            helper,
            PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute, remoteChunk) != null,
            "Restored combined mode must recreate its fake player"
        );
        // Kept so that, after the first anchor is broken, the test can check that this recreated
        // remote fake player has left the level.
        final PlayerAnchorFakePlayer restoredRemoteFake =
            PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), absolute, remoteChunk);

        final BlockPos secondRelative = new BlockPos(3, 1, 1);
        helper.setBlock(secondRelative, PlayerAnchorRegistry.PLAYER_ANCHOR.get());
        final BlockPos secondAbsolute = helper.absolutePos(secondRelative);
        if (!(helper.getLevel().getBlockEntity(secondAbsolute) instanceof PlayerAnchorBlockEntity secondAnchor)) {
            helper.fail("Second Player Anchor block entity was not created");
            return;
        }
        // Binds the same owner as the first anchor, so the distinct-UUID check below shows the
        // synthetic UUID depends on anchor position and not only on the owner.
        secondAnchor.bindTo(new GameProfile(ownerId, "AnchorOwner"));
        final FakePlayer secondFake = PlayerAnchorFakePlayerManager.getActivePlayer(helper.getLevel(), secondAbsolute);
        require(helper, secondFake != null, "Second anchor must create a FakePlayer");
        require(helper, !secondFake.getUUID().equals(fake.getUUID()), "Two anchors must have distinct synthetic UUIDs");

        // Replacing the anchor with air must tear down its local fake player, its remote fake
        // player and both kinds of remote ticket, all checked below.
        helper.setBlock(relative, Blocks.AIR);
        require(helper, !helper.getLevel().players().contains(fake), "Breaking anchor must remove local player presence");
        require(
            helper,
            !helper.getLevel().players().contains(restoredRemoteFake),
            "Breaking anchor must remove remote fake-player presence"
        );
        require(
            helper,
            !PlayerAnchorChunkLoader.verifyTargetTicket(helper.getLevel(), absolute, remoteChunkX, remoteChunkZ, false)
                && !PlayerAnchorChunkLoader.verifyTargetTicket(
                    helper.getLevel(),
                    absolute,
                    remoteChunkX,
                    remoteChunkZ,
                    true
                ),
            "Breaking anchor must remove remote chunk tickets"
        );

        helper.setBlock(secondRelative, Blocks.AIR);
        require(helper, !helper.getLevel().players().contains(secondFake),
            "Breaking second anchor must remove local player presence");
        helper.succeed();
    }

    /**
     * Places 16 anchors in a 4x4 block grid, then cycles them through chunkload-only, fake-only
     * and combined modes at fixed ticks before breaking them all. A benchmark line is logged at
     * each phase, and phases are about 130 ticks apart so tick-time samples can build up between
     * them.
     */
    private static void testStress(final GameTestHelper helper) {
        final BenchmarkState benchmark = new BenchmarkState();
        final PlayerAnchorBlockEntity[] anchors = new PlayerAnchorBlockEntity[STRESS_ANCHORS];
        final BlockPos[] relativePositions = new BlockPos[STRESS_ANCHORS];
        for (int index = 0; index < STRESS_ANCHORS; index++) {
            // Index modulo 4 gives x from 1 to 4 and index divided by 4 gives z from 1 to 4; for
            // example, index 5 maps to (2, 1, 2).
            final BlockPos relative = new BlockPos(1 + index % 4, 1, 1 + index / 4);
            relativePositions[index] = relative;
            helper.setBlock(relative, PlayerAnchorRegistry.PLAYER_ANCHOR.get());
            final BlockPos absolute = helper.absolutePos(relative);
            if (!(helper.getLevel().getBlockEntity(absolute) instanceof PlayerAnchorBlockEntity anchor)) {
                helper.fail("Stress anchor " + index + " was not created");
                return;
            }
            anchors[index] = anchor;
        }

        // The baseline is logged before any anchor is bound, so the numbers show the server with
        // unbound anchors only.
        helper.runAtTickTime(100L, () -> {
            logBenchmark(helper, benchmark, "baseline");
            bindAndSetAll(helper, anchors, PlayerAnchorBlockEntity.MODE_CHUNK_LOADED);
        });

        helper.runAtTickTime(230L, () -> {
            require(helper, countAnchorFakePlayers(helper) == 0, "Chunkload-only phase must contain no fake players");
            logBenchmark(helper, benchmark, "chunkload_only_400_tickets");
            setAllModes(helper, anchors, PlayerAnchorBlockEntity.MODE_FAKE_PLAYER);
        });

        // The count expects one fake player per anchor and chunk pair. Anchors whose 5x5 grids
        // overlap must therefore each keep their own fake player for shared chunks.
        helper.runAtTickTime(360L, () -> {
            require(
                helper,
                countAnchorFakePlayers(helper) == STRESS_ANCHORS * STRESS_CHUNKS_PER_ANCHOR,
                "Fake-only phase must contain 400 fake players"
            );
            logBenchmark(helper, benchmark, "fake_only_400_players");
            setAllModes(helper, anchors, PlayerAnchorBlockEntity.MODE_BOTH);
        });

        helper.runAtTickTime(490L, () -> {
            require(
                helper,
                countAnchorFakePlayers(helper) == STRESS_ANCHORS * STRESS_CHUNKS_PER_ANCHOR,
                "Combined phase must retain 400 fake players"
            );
            logBenchmark(helper, benchmark, "both_400_players_400_tickets");
            // Breaking every anchor at tick 490 leaves 100 ticks for cleanup before the zero count
            // is checked at tick 590.
            for (final BlockPos relative : relativePositions) {
                helper.setBlock(relative, Blocks.AIR);
            }
        });

        helper.runAtTickTime(590L, () -> {
            require(helper, countAnchorFakePlayers(helper) == 0, "Cleanup must remove all stress fake players");
            logBenchmark(helper, benchmark, "cleanup");
            helper.succeed();
        });
    }

    /**
     * Binds each anchor to its own owner and then applies one mode to all their grids.
     */
    private static void bindAndSetAll(
        final GameTestHelper helper,
        final PlayerAnchorBlockEntity[] anchors,
        final byte mode
    ) {
        for (int index = 0; index < anchors.length; index++) {
            // Name-based UUIDs from a fixed prefix and the index give the same owner identity on
            // every run.
            final UUID owner = UUID.nameUUIDFromBytes(
                ("player-anchor-stress-owner-" + index).getBytes(StandardCharsets.UTF_8)
            );
            anchors[index].bindTo(new GameProfile(owner, "StressOwner" + index));
        }
        setAllModes(helper, anchors, mode);
    }

    /**
     * Applies the mode to the 5x5 chunk square centred on each anchor's own chunk, and reports a
     * failure if any setMode call returns false.
     */
    private static void setAllModes(
        final GameTestHelper helper,
        final PlayerAnchorBlockEntity[] anchors,
        final byte mode
    ) {
        for (final PlayerAnchorBlockEntity anchor : anchors) {
            final ChunkPos center = ChunkPos.containing(anchor.getBlockPos());
            for (int z = center.z() - STRESS_RADIUS; z <= center.z() + STRESS_RADIUS; z++) {
                for (int x = center.x() - STRESS_RADIUS; x <= center.x() + STRESS_RADIUS; x++) {
                    require(
                        helper,
                        anchor.setMode(x, z, mode),
                        "Stress phase rejected a managed chunk mode"
                    );
                }
            }
        }
    }

    /**
     * Counts only PlayerAnchorFakePlayer instances in the level's player list, so other players in
     * the level do not affect the phase checks.
     */
    private static int countAnchorFakePlayers(final GameTestHelper helper) {
        int count = 0;
        for (final ServerPlayer player : helper.getLevel().players()) {
            if (player instanceof PlayerAnchorFakePlayer) {
                count++;
            }
        }
        return count;
    }

    /**
     * Logs one benchmark line for a phase. GC figures are written as the change since the previous
     * call, and the new totals are then stored in the shared state.
     */
    private static void logBenchmark(
        final GameTestHelper helper,
        final BenchmarkState benchmark,
        final String phase
    ) {
        // Zero entries are dropped before sorting, so tick slots the server has not yet filled do
        // not lower the average or the percentiles.
        final long[] tickTimes = Arrays.stream(helper.getLevel().getServer().getTickTimesNanos())
            .filter(value -> value > 0L)
            .sorted()
            .toArray();
        final double averageMs = Arrays.stream(tickTimes).average().orElse(0.0D) / 1_000_000.0D;
        final double p95Ms = percentileMs(tickTimes, 0.95D);
        final double p99Ms = percentileMs(tickTimes, 0.99D);
        final double maxMs = tickTimes.length == 0 ? 0.0D : tickTimes[tickTimes.length - 1] / 1_000_000.0D;
        // Used heap is the JVM's total heap minus its free heap, converted to MiB when logged.
        final long heapUsedBytes = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        long gcCount = 0L;
        long gcTimeMs = 0L;
        for (final GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans()) {
            // A collector reports -1 when a figure is undefined, so negative values are skipped
            // and do not lower the sums.
            if (collector.getCollectionCount() >= 0L) {
                gcCount += collector.getCollectionCount();
            }
            if (collector.getCollectionTime() >= 0L) {
                gcTimeMs += collector.getCollectionTime();
            }
        }

        // Times 5000 nearest-player queries with a 512-block radius over a 16x16 grid of points at
        // the test origin: index & 15 sets the x offset and bits 4 to 7 set the z offset, so the
        // 256 points repeat about 19.5 times.
        final int queries = 5_000;
        long checksum = 0L;
        final long queryStart = System.nanoTime();
        for (int index = 0; index < queries; index++) {
            final Player nearest = helper.getLevel().getNearestPlayer(
                helper.absolutePos(BlockPos.ZERO).getX() + (index & 15),
                helper.absolutePos(BlockPos.ZERO).getY() + 1.0D,
                helper.absolutePos(BlockPos.ZERO).getZ() + ((index >>> 4) & 15),
                512.0D,
                false
            );
            if (nearest != null) {
                // XORing the found UUIDs' low bits gives a value that depends on each query
                // result, and it is written to the log.
                checksum ^= nearest.getUUID().getLeastSignificantBits();
            }
        }
        // Integer division gives whole nanoseconds per query, averaged over all 5000 calls.
        final long nearestNsPerQuery = (System.nanoTime() - queryStart) / queries;

        KakuneCore.LOGGER.info(String.format(
            Locale.ROOT,
            "[PlayerAnchorBenchmark] phase=%s samples=%d avg_ms=%.3f p95_ms=%.3f p99_ms=%.3f max_ms=%.3f "
                + "heap_mib=%.1f gc_count_delta=%d gc_time_ms_delta=%d level_players=%d anchor_fake_players=%d "
                + "nearest_ns_per_query=%d checksum=%d",
            phase,
            tickTimes.length,
            averageMs,
            p95Ms,
            p99Ms,
            maxMs,
            heapUsedBytes / 1_048_576.0D,
            gcCount - benchmark.lastGcCount,
            gcTimeMs - benchmark.lastGcTimeMs,
            helper.getLevel().players().size(),
            countAnchorFakePlayers(helper),
            nearestNsPerQuery,
            checksum
        ));
        // The first call's deltas are measured from zero, so they show totals since the JVM
        // started, not since the test began.
        benchmark.lastGcCount = gcCount;
        benchmark.lastGcTimeMs = gcTimeMs;
    }

    /**
     * Nearest-rank percentile over nanoseconds already sorted ascending, returned in milliseconds.
     * For 10 samples at 0.95, ceil(9.5) - 1 = 9, the largest sample. Math.min keeps the index
     * within the array. An empty array returns 0.
     */
    private static double percentileMs(final long[] sortedNanos, final double percentile) {
        if (sortedNanos.length == 0) {
            return 0.0D;
        }
        final int index = Math.min(sortedNanos.length - 1, (int) Math.ceil(percentile * sortedNanos.length) - 1);
        return sortedNanos[index] / 1_000_000.0D;
    }

    /**
     * One instance is created per stress run and shared by its scheduled phases, carrying the
     * previous GC totals between logBenchmark calls.
     */
    private static final class BenchmarkState {
        private long lastGcCount;
        private long lastGcTimeMs;
    }

    /**
     * Reports a failure through the helper with the given message when the condition is false, and
     * does nothing otherwise.
     */
    private static void require(final GameTestHelper helper, final boolean condition, final String message) {
        if (!condition) {
            helper.fail(message);
        }
    }
}
