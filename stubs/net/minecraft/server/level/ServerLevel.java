// Stand-in for Minecraft's ServerLevel: only what this project calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.level.block.state.properties.Property;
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

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        load();
    }

    /**
     * Every block and block entity of the dimension goes into one compressed NBT file, unlike
     * Minecraft's region files of chunks.
     */
    private Path blocksFile() { return server.getWorldPath(LevelResource.ROOT).resolve("region").resolve(dimension().identifier().getPath() + ".dat"); }

    public void save() {
        ListTag states = new ListTag(), entities = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag tag = new CompoundTag(), properties = new CompoundTag();
            tag.putLong("pos", pos.asLong());
            tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), value.toString()));
            tag.put("Properties", properties);
            states.add(tag);
        });
        Map<BlockPos, Unloaded> all = new LinkedHashMap<>(unloadedBlockEntities);
        blockEntities.values().forEach(be -> all.put(be.getBlockPos(), new Unloaded(be.getType(), be.saveCustomOnly(registryAccess()))));
        all.forEach((pos, be) -> {
            CompoundTag tag = be.tag().copy();
            tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.type()).toString());
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
            entities.add(tag);
        });
        CompoundTag root = new CompoundTag();
        root.put("blocks", states);
        root.put("block_entities", entities);
        try {
            NbtIo.writeCompressed(root, blocksFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load() {
        if (!Files.isRegularFile(blocksFile())) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(blocksFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Tag entry : root.getList("blocks").orElseThrow()) {
            CompoundTag tag = (CompoundTag) entry, properties = tag.getCompound("Properties").orElseThrow();
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(tag.getStringOr("Name", ""))).defaultBlockState();
            for (Property<?> property : state.getValues().keySet()) state = withValue(state, property, properties.getStringOr(property.getName(), ""));
            putBlockState(BlockPos.of(tag.getLongOr("pos", 0L)), state);
        }
        for (Tag entry : root.getList("block_entities").orElseThrow()) {
            CompoundTag tag = (CompoundTag) entry;
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse(tag.getStringOr("id", "")));
            unloadedBlockEntities.put(new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0)), new Unloaded(type, tag));
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        for (T possible : property.getPossibleValues()) if (possible.toString().equals(value)) return state.setValue(property, possible);
        return state;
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

    /**
     * Keeps only the raining flag; the clear and rain durations and thundering are ignored, unlike
     * Minecraft.
     */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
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
    }

    /**
     * Each tick advances time, block entity tickers and entities only; Minecraft also runs
     * scheduled and random ticks and weather, and advances day time only under its daylight rule.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        updateLoadedBlockEntities();
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock block) tick(block.getTicker(this, state, blockEntity.getType()), blockEntity, state);
        }
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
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
