/*
 * Keeps NeoForge forced-chunk tickets in step with an anchor's chunk modes. TARGETS holds one
 * ticket per chunk whose mode has the chunk-loading bit, owned by the anchor's block position, and
 * the fake-player bit is passed as the ticket's final flag. CONTROLLERS holds one ticket on the
 * anchor's own chunk while the anchor has any managed chunk. restore adds tickets from the current
 * modes, update swaps the ticket for one chunk, and clear removes them all; register must run
 * before any ticket is used.
 */
package dev.zenlenix.kakunecore.playeranchor;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

public final class PlayerAnchorChunkLoader {
    private static final TicketController TARGETS = new TicketController(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_targets"));
    private static final TicketController CONTROLLERS = new TicketController(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_controllers"));

    private PlayerAnchorChunkLoader() {
    }

    public static void register(RegisterTicketControllersEvent event) {
        event.register(TARGETS);
        event.register(CONTROLLERS);
    }

    /**
     * Adds a target ticket for every chunk-loading entry, then sets the controller ticket
     * according to whether any chunk is managed.
     */
    public static void restore(ServerLevel level, PlayerAnchorBlockEntity anchor) {
        anchor.chunkModes().forEach((packed, mode) -> {
            if (PlayerAnchorBlockEntity.hasChunkLoading(mode)) {
                TARGETS.forceChunk(
                    level,
                    anchor.getBlockPos(),
                    ChunkPos.getX(packed),
                    ChunkPos.getZ(packed),
                    true,
                    PlayerAnchorBlockEntity.hasFakePlayer(mode)
                );
            }
        });
        updateControllerTicket(level, anchor);
    }

    public static void update(ServerLevel level, PlayerAnchorBlockEntity anchor, int chunkX, int chunkZ, byte oldMode, byte newMode) {
        boolean wasLoaded = PlayerAnchorBlockEntity.hasChunkLoading(oldMode);
        boolean isLoaded = PlayerAnchorBlockEntity.hasChunkLoading(newMode);
        boolean forcedNaturalSpawning = wasLoaded && PlayerAnchorBlockEntity.hasFakePlayer(oldMode);
        boolean shouldForceNaturalSpawning = isLoaded && PlayerAnchorBlockEntity.hasFakePlayer(newMode);

        // A ticket is also keyed by its final flag, so when the fake-player bit changes on a
        // still-loaded chunk, the old ticket is removed and a new one added. For example,
        // CHUNK_LOADED (1) to BOTH (3) removes with false and adds with true. FAKE_PLAYER (2) to
        // BOTH only adds, since nothing was loaded before.
        if (wasLoaded && (!isLoaded || forcedNaturalSpawning != shouldForceNaturalSpawning)) {
            TARGETS.forceChunk(level, anchor.getBlockPos(), chunkX, chunkZ, false, forcedNaturalSpawning);
        }
        if (isLoaded && (!wasLoaded || forcedNaturalSpawning != shouldForceNaturalSpawning)) {
            TARGETS.forceChunk(level, anchor.getBlockPos(), chunkX, chunkZ, true, shouldForceNaturalSpawning);
        }
        updateControllerTicket(level, anchor);
    }

    public static void clear(ServerLevel level, PlayerAnchorBlockEntity anchor) {
        // Removes each ticket with the same flag it was added with, then drops the controller
        // ticket whatever the anchor's modes.
        anchor.chunkModes().forEach((packed, mode) -> {
            if (PlayerAnchorBlockEntity.hasChunkLoading(mode)) {
                TARGETS.forceChunk(
                    level,
                    anchor.getBlockPos(),
                    ChunkPos.getX(packed),
                    ChunkPos.getZ(packed),
                    false,
                    PlayerAnchorBlockEntity.hasFakePlayer(mode)
                );
            }
        });
        setControllerTicket(level, anchor, false);
    }

    /**
     * Probes whether the target ticket exists by removing it: forceChunk reports false when
     * nothing changed, meaning there was no such ticket. If the ticket was there, it is added back
     * at once, and a failed re-add throws rather than leaving the chunk unforced.
     */
    static boolean verifyTargetTicket(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean forceNaturalSpawning) {
        if (!TARGETS.forceChunk(level, owner, chunkX, chunkZ, false, forceNaturalSpawning)) {
            return false;
        }
        if (!TARGETS.forceChunk(level, owner, chunkX, chunkZ, true, forceNaturalSpawning)) {
            throw new IllegalStateException("Failed to restore Player Anchor target ticket after verification");
        }
        return true;
    }

    /**
     * The controller ticket exists exactly while the anchor has at least one managed chunk,
     * fake-player-only chunks included.
     */
    private static void updateControllerTicket(ServerLevel level, PlayerAnchorBlockEntity anchor) {
        setControllerTicket(level, anchor, anchor.hasManagedChunks());
    }

    private static void setControllerTicket(ServerLevel level, PlayerAnchorBlockEntity anchor, boolean add) {
        ChunkPos controllerChunk = ChunkPos.containing(anchor.getBlockPos());
        // Passes false as the final flag, so this ticket differs from the target tickets, which
        // may set it.
        CONTROLLERS.forceChunk(level, anchor.getBlockPos(), controllerChunk.x(), controllerChunk.z(), add, false);
    }
}
