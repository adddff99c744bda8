// Stand-in for Minecraft's ClientLevel: only what this project calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Every query goes to a server level, while the game's client level answers from chunks it
 * received over the network.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public long getDayTime() { return server.getDayTime(); }
    @Override public boolean isRaining() { return server.isRaining(); }
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return server.hasChunk(chunkX, chunkZ); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return server.getHeight(type, x, z); }
    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return server.getBlockEntity(pos); }
    @Override public Collection<BlockEntity> blockEntities() { return server.blockEntities(); }
}
