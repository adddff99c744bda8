// Stand-in for Minecraft's ServerLevel: only what this project calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.TagValueInput;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<BlockPos, Unloaded> unloadedBlockEntities = new HashMap<>();
    private SavedDataStorage dataStorage;
    private int rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public List<ServerPlayer> players() { return players; }
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return chunkSource.hasChunk(chunkX, chunkZ); }

    public SavedDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new SavedDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data"));
        return dataStorage;
    }

    public void setDayTime(long time) { dayTime = time; }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.rainTime = raining ? rainTime : 0;
        rainLevel = raining ? 1F : 0F;
        thunderLevel = thundering ? 1F : 0F;
    }

    @Override public boolean addFreshEntity(Entity entity) {
        chunkSource.addEntity(entity);
        return super.addFreshEntity(entity);
    }

    public void addNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        players.remove(player);
        entities.remove(player);
        chunkSource.removeEntity(player);
    }

    public void tick() {
        gameTime++;
        dayTime++;
        if (rainTime > 0 && --rainTime == 0) rainLevel = thunderLevel = 0F;
        updateLoadedBlockEntities();
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock block) tick(block.getTicker(this, state, blockEntity.getType()), blockEntity, state);
        }
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        for (Entity entity : List.copyOf(entities)) if (entity.isRemoved()) chunkSource.removeEntity(entity);
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(BlockEntityTicker<T> ticker, BlockEntity blockEntity, BlockState state) {
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, (T) blockEntity);
    }

    private void updateLoadedBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (hasChunkAt(blockEntity.getBlockPos())) continue;
            blockEntity.onChunkUnloaded();
            unloadedBlockEntities.put(blockEntity.getBlockPos(), new Unloaded(blockEntity.getType(), blockEntity.saveCustomOnly(registryAccess())));
            blockEntities.remove(blockEntity.getBlockPos());
            blockEntity.setRemoved();
        }
        for (BlockPos pos : List.copyOf(unloadedBlockEntities.keySet())) if (hasChunkAt(pos)) reload(pos);
    }

    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (unloadedBlockEntities.containsKey(pos)) reload(pos);
        return super.getBlockEntity(pos);
    }

    private void reload(BlockPos pos) {
        Unloaded unloaded = unloadedBlockEntities.remove(pos);
        BlockState state = getBlockState(pos);
        if (!unloaded.type().isValid(state) || blockEntities.containsKey(pos)) return;
        BlockEntity reloaded = unloaded.type().create(pos, state);
        reloaded.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), unloaded.tag()));
        addBlockEntity(reloaded);
    }

    private record Unloaded(BlockEntityType<?> type, CompoundTag tag) {}
}
