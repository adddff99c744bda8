/*
 * Holds one anchor's state: an optional owner, an enabled flag and a map from packed chunk
 * position to a two-bit mode. The map covers chunks in a 9×9 grid centred on the anchor's own
 * chunk. On the server, binding, loading and every effective mode change pass this state to
 * PlayerAnchorChunkLoader for forced-chunk tickets and to PlayerAnchorFakePlayerManager for fake
 * players. The server tick re-runs the fake-player check every 20 ticks, while chunk unloading and
 * removal tear the fake players down again. The state is saved to block entity data and sent to
 * clients through the update tag.
 */
package dev.zenlenix.kakunecore.playeranchor;

import com.mojang.authlib.GameProfile;

import dev.zenlenix.kakunecore.config.KakuneCoreConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class PlayerAnchorBlockEntity extends BlockEntity {
    // These mode ids are persisted in the block entity data.
    public static final byte MODE_NONE = 0;
    /**
     * Modes are bit flags: bit 0 asks for the chunk to be force-loaded and bit 1 for a fake player
     * in it, so stored values run from 0 to 3 and MODE_BOTH is 3.
     */
    public static final byte MODE_CHUNK_LOADED = 1 << 0;
    public static final byte MODE_FAKE_PLAYER = 1 << 1;
    public static final byte MODE_BOTH = MODE_CHUNK_LOADED | MODE_FAKE_PLAYER;

    /**
     * A radius of 4 gives a 9×9 grid of 81 chunks centred on the anchor's chunk, and setMode
     * refuses chunks outside it.
     */
    public static final int GRID_RADIUS = 4;
    public static final int GRID_SIZE = GRID_RADIUS * 2 + 1;

    /**
     * Number of serverTick calls between fake-player validations.
     */
    private static final int VALIDATION_INTERVAL = 20;

    private @Nullable ResolvableProfile ownerProfile;
    private boolean enabled = true;
    private int validationTicker;
    /**
     * Keyed by ChunkPos.pack of the target chunk. MODE_NONE is never stored, so the map size is
     * the count of managed chunks that the per-anchor cap is checked against.
     */
    private final Map<Long, Byte> chunkModes = new HashMap<>();
    /**
     * Set by onChunkUnloaded and reset by onLoad; while true, setRemoved leaves the chunk tickets
     * in place.
     */
    private boolean unloading;

    public PlayerAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(PlayerAnchorRegistry.PLAYER_ANCHOR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Sets the owner and picks the default centre-chunk selection if nothing is selected. It then
     * marks the entity dirty and sends a block update so clients see the owner, and on the server
     * applies tickets and fake players for the current selection.
     */
    public void bindTo(GameProfile owner) {
        // A profile with no properties is stored unresolved, by id only; one with properties is
        // kept as a resolved profile.
        this.ownerProfile = owner.properties().isEmpty()
            ? ResolvableProfile.createUnresolved(owner.id())
            : ResolvableProfile.createResolved(owner);
        ensureDefaultSelection();
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
            if (this.level instanceof ServerLevel serverLevel) {
                PlayerAnchorChunkLoader.restore(serverLevel, this);
                PlayerAnchorFakePlayerManager.activate(serverLevel, this);
            }
        }
    }

    public @Nullable ResolvableProfile ownerProfile() {
        return this.ownerProfile;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only the bound owner may edit; with no owner this is false for every player.
     */
    public boolean canEdit(UUID playerId) {
        return this.ownerProfile != null && this.ownerProfile.partialProfile().id().equals(playerId);
    }

    public byte modeAt(int chunkX, int chunkZ) {
        return this.chunkModes.getOrDefault(ChunkPos.pack(chunkX, chunkZ), MODE_NONE);
    }

    /**
     * Returns an immutable copy, so callers cannot change the live map through it.
     */
    public Map<Long, Byte> chunkModes() {
        return Map.copyOf(this.chunkModes);
    }

    public boolean hasManagedChunks() {
        return !this.chunkModes.isEmpty();
    }

    /**
     * Fills the 81 modes row by row, with z in the outer loop and x in the inner one. A chunk at
     * offset (dx, dz) from the anchor chunk lands at index (dz + 4) * 9 + (dx + 4), so the anchor
     * chunk itself is index 40.
     */
    public byte[] gridModes() {
        ChunkPos center = ChunkPos.containing(this.worldPosition);
        byte[] modes = new byte[GRID_SIZE * GRID_SIZE];
        int index = 0;
        for (int z = center.z() - GRID_RADIUS; z <= center.z() + GRID_RADIUS; z++) {
            for (int x = center.x() - GRID_RADIUS; x <= center.x() + GRID_RADIUS; x++) {
                modes[index++] = this.modeAt(x, z);
            }
        }
        return modes;
    }

    /**
     * A plain toggle switches between MODE_BOTH and MODE_NONE and turns any partial mode into
     * MODE_BOTH. A shifted toggle cycles NONE → CHUNK_LOADED → FAKE_PLAYER → NONE, and MODE_BOTH
     * also falls to NONE. Acceptance and rejection follow setMode.
     */
    public boolean toggleMode(int chunkX, int chunkZ, boolean shifted) {
        byte current = this.modeAt(chunkX, chunkZ);
        byte next = shifted
            ? switch (current) {
                case MODE_NONE -> MODE_CHUNK_LOADED;
                case MODE_CHUNK_LOADED -> MODE_FAKE_PLAYER;
                default -> MODE_NONE;
            }
            : current == MODE_BOTH ? MODE_NONE : MODE_BOTH;
        return this.setMode(chunkX, chunkZ, next);
    }

    public boolean setMode(int chunkX, int chunkZ, byte newMode) {
        // Rejects modes outside 0..3 and chunks more than GRID_RADIUS chunks from the anchor's
        // chunk on either axis.
        if (newMode < MODE_NONE || newMode > MODE_BOTH || !this.isInsideGrid(chunkX, chunkZ)) {
            return false;
        }

        long packed = ChunkPos.pack(chunkX, chunkZ);
        byte oldMode = this.chunkModes.getOrDefault(packed, MODE_NONE);
        // An unchanged mode counts as success but skips marking the entity dirty and
        // resynchronising tickets and fake players.
        if (oldMode == newMode) {
            return true;
        }

        // The configured cap only blocks adding a new chunk. Changing or clearing an existing
        // entry goes through even when the map is at or over the cap.
        if (oldMode == MODE_NONE && newMode != MODE_NONE
                && this.chunkModes.size() >= KakuneCoreConfig.MAX_MANAGED_CHUNKS_PER_ANCHOR.get()) {
            return false;
        }

        // Clearing removes the entry instead of storing MODE_NONE, which keeps the map size equal
        // to the number of managed chunks.
        if (newMode == MODE_NONE) {
            this.chunkModes.remove(packed);
        } else {
            this.chunkModes.put(packed, newMode);
        }
        this.setChanged();
        // The chunk loader gets both the old and the new mode so it swaps only the ticket that
        // changed. The fake-player manager then reconciles every fake player of this anchor.
        if (this.level instanceof ServerLevel serverLevel) {
            PlayerAnchorChunkLoader.update(serverLevel, this, chunkX, chunkZ, oldMode, newMode);
            PlayerAnchorFakePlayerManager.activate(serverLevel, this);
        }
        return true;
    }

    public static boolean hasChunkLoading(byte mode) {
        return (mode & MODE_CHUNK_LOADED) != 0;
    }

    public static boolean hasFakePlayer(byte mode) {
        return (mode & MODE_FAKE_PLAYER) != 0;
    }

    /**
     * Both axis distances must be within the radius, so the allowed area is the square grid.
     */
    private boolean isInsideGrid(int chunkX, int chunkZ) {
        ChunkPos center = ChunkPos.containing(this.worldPosition);
        return Math.abs(chunkX - center.x()) <= GRID_RADIUS
            && Math.abs(chunkZ - center.z()) <= GRID_RADIUS;
    }

    /**
     * Runs only when an owner is set and no chunk is selected. An owner who has cleared every
     * chunk therefore gets the anchor chunk back as MODE_BOTH on the next bind or load.
     */
    private void ensureDefaultSelection() {
        if (this.ownerProfile != null && this.chunkModes.isEmpty()) {
            ChunkPos center = ChunkPos.containing(this.worldPosition);
            this.chunkModes.put(center.pack(), MODE_BOTH);
        }
    }

    /**
     * Counts calls, and on every 20th call resets the counter and re-runs fake-player activation.
     * The level is cast to ServerLevel, so this ticker must only run on the server side.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PlayerAnchorBlockEntity anchor) {
        if (++anchor.validationTicker >= VALIDATION_INTERVAL) {
            anchor.validationTicker = 0;
            PlayerAnchorFakePlayerManager.validate((ServerLevel) level, anchor);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Clears the unload flag so a later removal of this reloaded entity clears its tickets
        // again.
        this.unloading = false;
        if (this.level instanceof ServerLevel serverLevel) {
            // Tickets are re-added from the loaded chunk modes before the fake players are
            // reconciled.
            this.ensureDefaultSelection();
            PlayerAnchorChunkLoader.restore(serverLevel, this);
            PlayerAnchorFakePlayerManager.activate(serverLevel, this);
        }
    }

    @Override
    public void onChunkUnloaded() {
        // Set before the superclass call so setRemoved leaves the chunk tickets alone; fake
        // players are still removed here.
        this.unloading = true;
        if (this.level instanceof ServerLevel serverLevel) {
            PlayerAnchorFakePlayerManager.deactivate(serverLevel, this.worldPosition);
        }
        super.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        // Fake players are removed in every case, but tickets are cleared only when no chunk
        // unload has flagged this entity.
        if (this.level instanceof ServerLevel serverLevel) {
            PlayerAnchorFakePlayerManager.deactivate(serverLevel, this.worldPosition);
            if (!this.unloading) {
                PlayerAnchorChunkLoader.clear(serverLevel, this);
            }
        }
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The owner is written only when present, and each managed chunk becomes a child holding
        // its unpacked x, z and mode.
        output.storeNullable("owner", ResolvableProfile.CODEC, this.ownerProfile);
        output.putBoolean("enabled", this.enabled);
        ValueOutput.ValueOutputList chunks = output.childrenList("managed_chunks");
        this.chunkModes.forEach((packed, mode) -> {
            ValueOutput child = chunks.addChild();
            child.putInt("x", ChunkPos.getX(packed));
            child.putInt("z", ChunkPos.getZ(packed));
            child.putByte("mode", mode);
        });
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Replaces all state: a missing owner becomes null and a missing enabled flag defaults to
        // true.
        this.ownerProfile = input.read("owner", ResolvableProfile.CODEC).orElse(null);
        this.enabled = input.getBooleanOr("enabled", true);
        this.chunkModes.clear();
        for (ValueInput child : input.childrenListOrEmpty("managed_chunks")) {
            // Integer.MIN_VALUE marks a missing coordinate. Such children are skipped, as is any
            // mode outside 1..3, so a malformed list entry is dropped rather than stored.
            int x = child.getIntOr("x", Integer.MIN_VALUE);
            int z = child.getIntOr("z", Integer.MIN_VALUE);
            byte mode = child.getByteOr("mode", MODE_NONE);
            if (x != Integer.MIN_VALUE && z != Integer.MIN_VALUE && mode > MODE_NONE && mode <= MODE_BOTH) {
                this.chunkModes.put(ChunkPos.pack(x, z), mode);
            }
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same custom data that saveAdditional writes, so the client receives the owner,
        // the enabled flag and the chunk modes.
        return this.saveCustomOnly(registries);
    }
}
