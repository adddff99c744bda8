/*
 * Exercises player anchors on dedicated-server hosts whose kakunecore config fills the
 * [playerAnchor] section, with each anchor placed on bedrock through the host. The state helper
 * reads a chunk back as the anchor's mode for it, its plain and natural-spawning tickets, and
 * whether the matching fake player is in the level. The tests cover ownership, loading and
 * fake-player respawn, mode cycling under a chunk limit and the grid edge, owner and dimension
 * limits, and a chunk reload followed by shutdown.
 */
package dev.zenlenix.kakunecore.playeranchor;

import static dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlockEntity.MODE_BOTH;
import static dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlockEntity.MODE_CHUNK_LOADED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.TestHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerAnchorTest {
    /** Chunk 25,25 lies outside the spawn area, so only the anchor's tickets keep it loaded. */
    private static final BlockPos FAR = new BlockPos(400, 64, 400);

    @TempDir
    Path world;

    /** K3: a player's anchor is theirs, loads and populates its own chunk, respawns a lost fake player and breaking it clears all (others' refusal: PlayerAnchorScreenTest). */
    @Test
    void placedAnchorIsOwnedHoldsItsChunkAndBreakingItClearsIt() throws IOException {
        try (TestHost host = host("")) {
            ServerLevel level = host.server.overworld();
            PlayerAnchorBlockEntity anchor = place(host, host.player, FAR);
            assertTrue(anchor.canEdit(host.player.getUUID()));
            // Block 400,400 lies in chunk 25,25 (400 / 16 = 25), the anchor's own chunk, which
            // starts in both modes.
            assertEquals(MODE_BOTH, anchor.modeAt(25, 25));
            assertTrue(PlayerAnchorChunkLoader.verifyTargetTicket(level, FAR, 25, 25, true));
            assertTrue(level.hasChunk(25, 25));
            PlayerAnchorFakePlayer fake = PlayerAnchorFakePlayerManager.getActivePlayer(level, FAR);
            assertEquals(PlayerAnchorFakePlayerManager.syntheticUuid(level, FAR), fake.getUUID());
            assertEquals(List.of(400.5, 65.0, 400.5), List.of(fake.getX(), fake.getY(), fake.getZ()));
            assertTrue(level.players().contains(fake));
            // The fake player joins the level's players but not the server's player list.
            assertFalse(host.server.getPlayerList().getPlayers().contains(fake));

            level.removePlayerImmediately(fake, Entity.RemovalReason.DISCARDED);
            // After twenty ticks a new fake player stands in, under the same synthetic UUID
            // derived from the level and the position.
            host.tick(20);
            PlayerAnchorFakePlayer respawned = PlayerAnchorFakePlayerManager.getActivePlayer(level, FAR);
            assertNotSame(fake, respawned);
            assertTrue(level.players().contains(respawned));
            assertEquals(fake.getUUID(), respawned.getUUID());

            // Breaking the block removes the fake player and the ticket, and chunk 25,25 unloads.
            host.player.gameMode.destroyBlock(FAR);
            assertTrue(respawned.isRemoved());
            assertFalse(level.players().contains(respawned));
            assertFalse(PlayerAnchorChunkLoader.verifyTargetTicket(level, FAR, 25, 25, true));
            assertFalse(level.hasChunk(25, 25));
        }
    }

    /** K3 rules: shift cycles none, loading, fake player, none; a plain toggle flips none and both; tickets and fake players follow; the chunk limit and the grid refuse. */
    @Test
    void modesCycleAndTheChunkLimitAndGridRefuse() throws IOException {
        try (TestHost host = host("maxManagedChunksPerAnchor = 2")) {
            ServerLevel level = host.server.overworld();
            PlayerAnchorBlockEntity anchor = place(host, host.player, FAR);
            List<String> seen = new ArrayList<>();
            for (boolean shifted : new boolean[] {true, true, true, false}) {
                assertTrue(anchor.toggleMode(26, 25, shifted));
                seen.add(state(level, FAR, 26, 25));
            }
            // Each result is the mode followed by its markers: 1 holds a plain ticket, 2 a fake
            // player without a ticket, and 0 nothing. The plain toggle from 0 gives 3, with a
            // spawning ticket and a fake player.
            assertEquals(List.of("1 ticket", "2 fake", "0", "3 spawning-ticket fake"), seen);

            // The own chunk and 26,25 fill the limit of two, so 27,25 is refused.
            assertFalse(anchor.toggleMode(27, 25, false));
            assertEquals("0", state(level, FAR, 27, 25));
            assertTrue(anchor.setMode(26, 25, MODE_CHUNK_LOADED));
            assertEquals("1 ticket", state(level, FAR, 26, 25));
            assertTrue(anchor.toggleMode(26, 25, false));
            assertTrue(anchor.toggleMode(26, 25, true));
            assertEquals("0", state(level, FAR, 26, 25));

            // 30,25 lies five chunks east and is refused even with a free slot. 29,21, four chunks
            // off on both axes, is accepted once the invalid mode 4 has been turned down.
            assertFalse(anchor.setMode(30, 25, MODE_BOTH));
            assertFalse(anchor.setMode(29, 21, (byte) 4));
            assertTrue(anchor.setMode(29, 21, MODE_BOTH));
            assertEquals("3 spawning-ticket fake", state(level, FAR, 29, 21));
            assertEquals("3 spawning-ticket fake", state(level, FAR, 25, 25));
        }
    }

    /** K3 rules: owner and dimension limits hold back further anchors' fake players (not their tickets) until revalidation finds a free slot. */
    @Test
    void ownerAndDimensionLimitsHoldBackFakePlayers() throws IOException {
        try (TestHost host = host("maxAnchorsPerDimension = 3\nmaxAnchorsPerOwner = 2")) {
            ServerLevel level = host.server.overworld();
            ServerPlayer alex = host.login("Alex");
            ServerPlayer[] owners = {host.player, host.player, host.player, alex, alex};
            List<BlockPos> anchors = new ArrayList<>();
            // Blocks 0 to 8 on x all fall in chunk 0,0, so every anchor targets the same chunk;
            // Dev owns three anchors and Alex two.
            for (int i = 0; i < owners.length; i++) anchors.add(place(host, owners[i], new BlockPos(2 * i, 64, 0)).getBlockPos());
            // Dev's third anchor is held back by the owner limit of two and Alex's second by the
            // dimension limit of three, yet both keep their spawning tickets.
            assertEquals(List.of("3 spawning-ticket fake", "3 spawning-ticket fake", "3 spawning-ticket", "3 spawning-ticket fake", "3 spawning-ticket"),
                    anchors.stream().map(pos -> state(level, pos, 0, 0)).toList());

            alex.gameMode.destroyBlock(anchors.get(3));
            // After twenty ticks the freed dimension slot goes to Alex's second anchor, while
            // Dev's third is still held by its owner's limit; the broken anchor reads "-".
            host.tick(20);
            assertEquals(List.of("3 spawning-ticket fake", "3 spawning-ticket fake", "3 spawning-ticket", "-", "3 spawning-ticket fake"),
                    anchors.stream().map(pos -> state(level, pos, 0, 0)).toList());
        }
    }

    /** K3: an emptied anchor's chunk unloads and reloads with its own chunk selected again; stopping the server (and unloading its level) removes its fake players. */
    @Test
    void chunkReloadAndShutdownManageFakePlayers() throws IOException {
        // Kept out of a try block so that close can be called partway and its effect on the fake
        // player checked afterwards.
        TestHost host = host("");
        ServerLevel level = host.server.overworld();
        PlayerAnchorBlockEntity anchor = place(host, host.player, FAR);
        // A plain toggle clears the anchor's own chunk, leaving nothing to hold chunk 25,25, so
        // one tick unloads it together with the anchor.
        assertTrue(anchor.toggleMode(25, 25, false));
        host.tick(1);
        assertFalse(level.hasChunk(25, 25));
        assertTrue(anchor.isRemoved());

        // Asking for the block entity loads the chunk again; the new instance keeps its owner and
        // has its own chunk back in both modes.
        PlayerAnchorBlockEntity reloaded = (PlayerAnchorBlockEntity) level.getBlockEntity(FAR);
        assertNotSame(anchor, reloaded);
        assertTrue(reloaded.canEdit(host.player.getUUID()));
        assertEquals("3 spawning-ticket fake", state(level, FAR, 25, 25));

        PlayerAnchorFakePlayer fake = PlayerAnchorFakePlayerManager.getActivePlayer(level, FAR);
        // Closing the host stops the server, which must remove the fake player from the level.
        host.close();
        assertTrue(fake.isRemoved());
        assertFalse(level.players().contains(fake));
    }

    /**
     * The given line is appended under a [playerAnchor] header in this test's world config.
     */
    private TestHost host(String anchorConfig) throws IOException {
        return new TestHost(TestHost.config(world, "kakunecore", "[playerAnchor]\n" + anchorConfig + "\n"), Dist.DEDICATED_SERVER);
    }

    private static PlayerAnchorBlockEntity place(TestHost host, ServerPlayer owner, BlockPos pos) {
        host.server.overworld().setBlockAndUpdate(pos.below(), Blocks.BEDROCK.defaultBlockState());
        return host.place(owner, PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get(), pos);
    }

    /** The chunk's mode, the anchor's ticket on it (plain or with natural spawning) and whether its fake player is in the level. */
    private static String state(ServerLevel level, BlockPos pos, int x, int z) {
        // The packed chunk key selects that chunk's fake player; for the anchor's own chunk it
        // matches the two-argument UUID used in the first test.
        UUID fake = PlayerAnchorFakePlayerManager.syntheticUuid(level, pos, ChunkPos.pack(x, z));
        // Gives results such as "3 spawning-ticket fake"; where no anchor block entity remains,
        // the mode part is "-".
        return (level.getBlockEntity(pos) instanceof PlayerAnchorBlockEntity anchor ? anchor.modeAt(x, z) : "-")
                + (PlayerAnchorChunkLoader.verifyTargetTicket(level, pos, x, z, false) ? " ticket" : "")
                + (PlayerAnchorChunkLoader.verifyTargetTicket(level, pos, x, z, true) ? " spawning-ticket" : "")
                + (level.players().stream().anyMatch(player -> player.getUUID().equals(fake)) ? " fake" : "");
    }
}
