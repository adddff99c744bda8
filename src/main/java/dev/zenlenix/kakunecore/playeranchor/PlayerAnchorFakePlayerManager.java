/*
 * Owns the fake players that stand in each chunk whose mode has the fake-player bit. ACTIVE maps
 * each level to anchor positions, and each Entry records the owner plus one fake player per packed
 * target chunk. activate reconciles an Entry against the anchor's current modes by creating,
 * repositioning or discarding players. deactivate, level unload and server stop discard players,
 * and validate is the periodic re-run from the block entity tick. The methods that touch ACTIVE
 * synchronize on the class and share one lock.
 */
package dev.zenlenix.kakunecore.playeranchor;

import com.mojang.authlib.GameProfile;

import dev.zenlenix.kakunecore.KakuneCore;
import dev.zenlenix.kakunecore.config.KakuneCoreConfig;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class PlayerAnchorFakePlayerManager {
    /**
     * Keyed by identity, so each level object gets its own map; a level's map is dropped once it
     * holds no anchors.
     */
    private static final Map<ServerLevel, Map<BlockPos, Entry>> ACTIVE = new IdentityHashMap<>();

    private PlayerAnchorFakePlayerManager() {
    }

    public static synchronized void activate(ServerLevel level, PlayerAnchorBlockEntity anchor) {
        BlockPos pos = anchor.getBlockPos().immutable();
        Map<BlockPos, Entry> dimensionAnchors = ACTIVE.computeIfAbsent(level, ignored -> new HashMap<>());
        Entry entry = dimensionAnchors.get(pos);
        // A globally disabled feature, a disabled anchor or a missing owner tears down any fake
        // players at this position.
        if (!KakuneCoreConfig.PLAYER_ANCHOR_ENABLED.get()
                || !anchor.isEnabled()
                || anchor.ownerProfile() == null) {
            deactivate(level, pos);
            return;
        }

        UUID ownerId = anchor.ownerProfile().partialProfile().id();
        // Limits apply only when an anchor is first activated. The per-dimension cap counts active
        // anchors in this level, and the per-owner cap counts this level's anchors with the same
        // owner id. A refused anchor stays inactive until a later activate finds room.
        if (entry == null) {
            if (dimensionAnchors.size() >= KakuneCoreConfig.MAX_PLAYER_ANCHORS_PER_DIMENSION.get()) {
                KakuneCore.LOGGER.warn("Player Anchor at {} in {} was not activated: dimension limit reached", pos, level.dimension().identifier());
                // computeIfAbsent may have just created an empty map for this level, so it is
                // removed again.
                cleanEmptyLevel(level, dimensionAnchors);
                return;
            }
            long ownerCount = dimensionAnchors.values().stream()
                .filter(candidate -> candidate.ownerId.equals(ownerId))
                .count();
            if (ownerCount >= KakuneCoreConfig.MAX_PLAYER_ANCHORS_PER_OWNER.get()) {
                KakuneCore.LOGGER.warn("Player Anchor at {} in {} was not activated: owner limit reached", pos, level.dimension().identifier());
                cleanEmptyLevel(level, dimensionAnchors);
                return;
            }
            entry = new Entry(ownerId);
            dimensionAnchors.put(pos, entry);
        } else if (!entry.ownerId.equals(ownerId)) {
            remove(level, entry);
            entry = new Entry(ownerId);
            dimensionAnchors.put(pos, entry);
        }

        Set<Long> desired = new HashSet<>();
        anchor.chunkModes().forEach((packed, mode) -> {
            if (PlayerAnchorBlockEntity.hasFakePlayer(mode)) {
                desired.add(packed);
            }
        });

        // A player is kept and moved back into place only while its chunk still wants one and it
        // is still in this level's player list. Otherwise it is discarded, which also replaces
        // players removed by other code.
        entry.players.entrySet().removeIf(active -> {
            if (desired.contains(active.getKey()) && isRegistered(level, active.getValue())) {
                position(active.getValue(), anchor, active.getKey());
                return false;
            }
            remove(level, active.getValue());
            return true;
        });

        // Creates players for the wanted chunks still uncovered; create throws if a new player
        // fails its checks.
        for (long packed : desired) {
            if (entry.players.containsKey(packed)) {
                continue;
            }
            PlayerAnchorFakePlayer player = create(level, anchor, packed);
            entry.players.put(packed, player);
        }

        // An anchor with no fake-player chunks keeps no Entry, so it does not count against the
        // limits.
        if (entry.players.isEmpty()) {
            dimensionAnchors.remove(pos);
            cleanEmptyLevel(level, dimensionAnchors);
        }
    }

    /**
     * Called every 20 ticks per anchor from the block entity tick. activate re-checks
     * configuration and limits and rebuilds any missing players.
     */
    public static synchronized void validate(ServerLevel level, PlayerAnchorBlockEntity anchor) {
        activate(level, anchor);
    }

    public static synchronized void deactivate(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Entry> entries = ACTIVE.get(level);
        if (entries == null) {
            return;
        }
        Entry entry = entries.remove(pos);
        if (entry != null) {
            remove(level, entry);
            KakuneCore.LOGGER.debug("Deactivated Player Anchor at {} in {}", pos, level.dimension().identifier());
        }
        cleanEmptyLevel(level, entries);
    }

    public static synchronized void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            removeAll(level);
        }
    }

    public static synchronized void onServerStopping(ServerStoppingEvent event) {
        for (ServerLevel level : levelSnapshot()) {
            removeAll(level);
        }
    }

    /**
     * Uses the anchor's own chunk as the target chunk.
     */
    public static UUID syntheticUuid(ServerLevel level, BlockPos anchorPos) {
        ChunkPos center = ChunkPos.containing(anchorPos);
        return syntheticUuid(level, anchorPos, center.pack());
    }

    /**
     * Builds a name-based UUID from the dimension, the anchor position and the target chunk, so
     * the same anchor and chunk always hash the same key to the same id.
     */
    public static UUID syntheticUuid(ServerLevel level, BlockPos anchorPos, long targetChunk) {
        String key = "kakunecore:player_anchor:"
            + level.dimension().identifier() + ":"
            + anchorPos.getX() + ":" + anchorPos.getY() + ":" + anchorPos.getZ() + ":"
            + ChunkPos.getX(targetChunk) + ":" + ChunkPos.getZ(targetChunk);
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Prefers the player in the anchor's own chunk; otherwise it returns whichever player HashMap
     * iteration yields first. Returns null when the anchor has no Entry.
     */
    public static synchronized PlayerAnchorFakePlayer getActivePlayer(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Entry> entries = ACTIVE.get(level);
        Entry entry = entries == null ? null : entries.get(pos);
        if (entry == null) {
            return null;
        }
        long center = ChunkPos.containing(pos).pack();
        PlayerAnchorFakePlayer centered = entry.players.get(center);
        return centered != null ? centered : entry.players.values().stream().findFirst().orElse(null);
    }

    /**
     * Exact lookup for one target chunk, returning null when there is none.
     */
    static synchronized PlayerAnchorFakePlayer getActivePlayer(ServerLevel level, BlockPos pos, long targetChunk) {
        Map<BlockPos, Entry> entries = ACTIVE.get(level);
        Entry entry = entries == null ? null : entries.get(pos);
        return entry == null ? null : entry.players.get(targetChunk);
    }

    private static PlayerAnchorFakePlayer create(ServerLevel level, PlayerAnchorBlockEntity anchor, long targetChunk) {
        UUID syntheticId = syntheticUuid(level, anchor.getBlockPos(), targetChunk);
        // The name uses the first eight characters of the UUID string, which is its first hex
        // group.
        String name = "[KA_" + syntheticId.toString().substring(0, 8) + "]";
        PlayerAnchorFakePlayer player = new PlayerAnchorFakePlayer(level, new GameProfile(syntheticId, name));
        position(player, anchor, targetChunk);
        level.addNewPlayer(player);
        // After adding, the player must appear in this level's player list but not in the server's
        // player list. Otherwise it is removed again and the exception aborts the current
        // activate.
        if (!isRegistered(level, player) || level.getServer().getPlayerList().getPlayers().contains(player)) {
            remove(level, player);
            throw new IllegalStateException("Player Anchor fake player failed local-presence safety checks at " + anchor.getBlockPos());
        }
        KakuneCore.LOGGER.debug(
            "Activated Player Anchor fake player for chunk {},{} at {} in {} as {}",
            ChunkPos.getX(targetChunk),
            ChunkPos.getZ(targetChunk),
            anchor.getBlockPos(),
            level.dimension().identifier(),
            syntheticId
        );
        return player;
    }

    /**
     * In the anchor's own chunk the player stands on top of the anchor block; elsewhere it stands
     * at the chunk centre, one block above the anchor. For example, chunk (2, -1) gives x = 2 * 16
     * + 8.5 = 40.5 and z = -16 + 8.5 = -7.5. Yaw follows the block's FACING, and motion is zeroed.
     */
    private static void position(PlayerAnchorFakePlayer player, PlayerAnchorBlockEntity anchor, long targetChunk) {
        float yaw = anchor.getBlockState().getValue(PlayerAnchorBlock.FACING).toYRot();
        BlockPos anchorPos = anchor.getBlockPos();
        boolean anchorChunk = ChunkPos.containing(anchorPos).pack() == targetChunk;
        double x = anchorChunk ? anchorPos.getX() + 0.5D : ChunkPos.getX(targetChunk) * 16.0D + 8.5D;
        double z = anchorChunk ? anchorPos.getZ() + 0.5D : ChunkPos.getZ(targetChunk) * 16.0D + 8.5D;
        double y = anchorPos.getY() + 1.0D;
        player.snapTo(x, y, z, yaw, 0.0F);
        player.setYBodyRot(yaw);
        player.setYHeadRot(yaw);
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
    }

    private static boolean isRegistered(ServerLevel level, PlayerAnchorFakePlayer player) {
        return !player.isRemoved() && player.level() == level && level.players().contains(player);
    }

    private static void remove(ServerLevel level, Entry entry) {
        entry.players.values().forEach(player -> remove(level, player));
        entry.players.clear();
    }

    /**
     * Already-removed players are skipped, so a player discarded elsewhere is not removed a second
     * time.
     */
    private static void remove(ServerLevel level, PlayerAnchorFakePlayer player) {
        if (!player.isRemoved()) {
            level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        }
    }

    private static void cleanEmptyLevel(ServerLevel level, Map<BlockPos, Entry> entries) {
        if (entries.isEmpty()) {
            ACTIVE.remove(level);
        }
    }

    /**
     * Copies the keys because removeAll removes entries from ACTIVE while the caller is looping.
     */
    private static ServerLevel[] levelSnapshot() {
        return ACTIVE.keySet().toArray(ServerLevel[]::new);
    }

    private static void removeAll(ServerLevel level) {
        Map<BlockPos, Entry> entries = ACTIVE.remove(level);
        if (entries != null) {
            entries.values().forEach(entry -> remove(level, entry));
        }
    }

    /**
     * Per-anchor record, whose ownerId lets activate detect an owner change and count anchors per
     * owner.
     */
    private static final class Entry {
        private final UUID ownerId;
        private final Map<Long, PlayerAnchorFakePlayer> players = new HashMap<>();

        private Entry(UUID ownerId) {
            this.ownerId = ownerId;
        }
    }
}
