// Stand-in for Minecraft's Level: only what this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

/**
 * Keeps blocks in memory maps with no chunks or lighting, and records sounds in a list instead of
 * playing them.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64, MAX_Y = 319;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime, dayTime;
    protected boolean raining;
    private final RandomSource random = RandomSource.create();
    private final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public @Nullable MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public boolean isRaining() { return raining; }
    public EnvironmentAttributeReader environmentAttributes() { return new EnvironmentAttributeReader(this); }

    /**
     * Jumps between 0 and 11 by day time alone, while the game's value changes gradually.
     */
    public int getSkyDarken() { return getDayTime() % 24000 <= 12000 ? 0 : 11; }

    /**
     * Every chunk counts as loaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public int getMinY() { return MIN_Y; }

    /**
     * The heightmap type is ignored: any stored non-air block raises the height.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(ChunkPos.pack(x, z));
        return column == null || column.isEmpty() ? MIN_Y : column.lastKey() + 1;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    /**
     * Looks for an occluding block at or above the position instead of using sky light as the game
     * does.
     */
    public boolean canSeeSky(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(ChunkPos.pack(pos.getX(), pos.getZ()));
        return column == null || column.tailMap(pos.getY(), true).values().stream().noneMatch(BlockState::canOcclude);
    }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    /**
     * Always sets air and ignores the piston flag, while the game leaves the block's fluid, such
     * as water, in place.
     */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Flags are ignored and the new state's onPlace is never run, unlike the game.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockEntity oldEntity = getBlockEntity(pos);
        long column = ChunkPos.pack(pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(pos);
            if (columns.containsKey(column)) columns.get(column).remove(pos.getY());
        } else {
            putBlockState(pos, state);
        }
        boolean sameBlock = old.getBlock() == state.getBlock();
        if (oldEntity != null && (!sameBlock || !state.hasBlockEntity())) {
            blockEntities.remove(pos);
            oldEntity.setRemoved();
        } else if (oldEntity != null) oldEntity.setBlockState(state);
        if (!sameBlock && this instanceof ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockState(pos) == state && !blockEntities.containsKey(pos)) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) addBlockEntity(created);
        }
        return true;
    }

    protected void putBlockState(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        columns.computeIfAbsent(ChunkPos.pack(pos.getX(), pos.getZ()), k -> new TreeMap<>()).put(pos.getY(), state);
    }

    public java.util.Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    protected void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        blockEntity.onLoad();
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(pos.immutable(), sound, source, volume, pitch));
    }

    public List<PlayedSound> playedSounds() { return playedSounds; }

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public boolean addFreshEntity(Entity entity) { entities.add(entity); return true; }
    public List<? extends Player> players() { return List.of(); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Spectators are not filtered out here, though the game's version filters them.
        return entities.stream().filter(e -> !e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box)).map(type::cast).toList();
    }

    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            // Spectators are not skipped here, though the game always excludes them.
            if (player.isRemoved() || creativePlayers && player.isCreative()) continue;
            double d = player.position().distanceToSqr(x, y, z);
            if (d < best) { best = d; nearest = player; }
        }
        return nearest;
    }

    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
