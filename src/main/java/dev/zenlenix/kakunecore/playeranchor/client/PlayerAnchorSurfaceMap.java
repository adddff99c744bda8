/*
 * Builds one 16×16 top-down map texture per chunk of the anchor's grid from client-side world
 * data, shaded the way vanilla maps are. The screen calls tick each frame-tick; it builds at most
 * four tiles each time, centre chunks first, and skips chunks the client has not loaded until a
 * later tick. texture hands finished tiles to the renderer, and close frees every GPU texture.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTextureView;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlockEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

final class PlayerAnchorSurfaceMap implements AutoCloseable {
    static final int TILE_SIZE = 16;
    private static final int GRID_SIZE = PlayerAnchorBlockEntity.GRID_SIZE, TILE_COUNT = GRID_SIZE * GRID_SIZE, TILES_PER_TICK = 4;
    /**
     * textures is indexed row-major like the screen's grid, with null meaning not yet built;
     * sampleOrder lists every index once, innermost ring first.
     */
    private final ChunkPos center; private final DynamicTexture[] textures = new DynamicTexture[TILE_COUNT]; private final int[] sampleOrder = centerFirstOrder();
    /**
     * nextSample is a round-robin cursor into sampleOrder that carries over between ticks;
     * completedTiles stops all work once every tile exists.
     */
    private int nextSample; private int completedTiles;

    PlayerAnchorSurfaceMap(BlockPos anchorPos) { center = ChunkPos.containing(anchorPos); }

    void tick(ClientLevel level) {
        if (level == null || completedTiles >= TILE_COUNT) return; int sampled = 0, checked = 0;
        // Checking at most TILE_COUNT entries means one tick looks through the whole order at most
        // once, even when no chunks are loaded.
        while (sampled < TILES_PER_TICK && checked < TILE_COUNT) {
            int index = sampleOrder[nextSample]; nextSample = (nextSample + 1) % TILE_COUNT; checked++;
            if (textures[index] != null) continue; int column = index % GRID_SIZE, row = index / GRID_SIZE;
            // Chunks the client has not loaded are skipped and retried when the cursor comes back
            // around to them.
            int x = center.x() + column - GRID_SIZE / 2, z = center.z() + row - GRID_SIZE / 2; if (!level.hasChunk(x, z)) continue;
            textures[index] = createTexture(level, new ChunkPos(x, z)); completedTiles++; sampled++;
        }
    }

    /**
     * Returns null for tiles not built yet, and for every tile after close.
     */
    GpuTextureView texture(int column, int row) { DynamicTexture texture = textures[row * GRID_SIZE + column]; return texture == null ? null : texture.getTextureView(); }

    /**
     * Resetting completedTiles lets a later tick rebuild the tiles; nextSample is left where it
     * was.
     */
    @Override public void close() { for (int index = 0; index < textures.length; index++) if (textures[index] != null) { textures[index].close(); textures[index] = null; } completedTiles = 0; }

    private static DynamicTexture createTexture(ClientLevel level, ChunkPos chunk) {
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, TILE_SIZE, TILE_SIZE, false);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int z = 0; z < TILE_SIZE; z++) for (int x = 0; x < TILE_SIZE; x++) {
            int worldX = chunk.getMinBlockX() + x, worldZ = chunk.getMinBlockZ() + z;
            // The WORLD_SURFACE heightmap gives the first free Y above the column, so one block
            // below it is the topmost block.
            int topY = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(worldX, 0, worldZ)).below().getY();
            cursor.set(worldX, topY, worldZ);
            // An empty column whose height falls below the world floor is drawn as bedrock.
            BlockState state = topY < level.getMinY() ? Blocks.BEDROCK.defaultBlockState() : level.getBlockState(cursor);
            MapColor color = state.getMapColor(level, cursor);
            // Walk down past blocks without a map colour.
            while ((color == null || color == MapColor.NONE) && topY > level.getMinY()) {
                topY--;
                cursor.setY(topY);
                state = level.getBlockState(cursor);
                color = state.getMapColor(level, cursor);
            }
            // If the walk reaches the floor without finding a colour, the pixel is drawn as
            // MapColor.NONE.
            if (color == null) color = MapColor.NONE;
            // Neighbour heights come straight from the heightmap, without the walk down, and are
            // compared with this column's final Y.
            int north = level.getHeight(Heightmap.Types.WORLD_SURFACE, worldX, worldZ - 1) - 1;
            int west = level.getHeight(Heightmap.Types.WORLD_SURFACE, worldX - 1, worldZ) - 1;
            // For example, y=64 with north=63 and west=65 gives HIGH, because being above either
            // neighbour is checked first.
            MapColor.Brightness brightness = brightness(topY, north, west);
            // Pixel x is world X and pixel z is world Z, so north is at the top of the tile.
            image.setPixel(x, z, MapColor.getColorFromPackedId(color.getPackedId(brightness)));
        }
        return new DynamicTexture(() -> "Player Anchor map tile", image);
    }

    // Shade by comparing against the north and west neighbours.
    private static MapColor.Brightness brightness(int y, int north, int west) { if (y > north || y > west) return MapColor.Brightness.HIGH; return y < north || y < west ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL; }
    /**
     * Ring r holds the cells at Chebyshev distance r from the centre cell; each cell has exactly
     * one such distance, which is at most GRID_SIZE / 2, so every index is listed exactly once.
     */
    private static int[] centerFirstOrder() { int[] order = new int[TILE_COUNT]; int cursor = 0, center = GRID_SIZE / 2; for (int radius = 0; radius <= center; radius++) for (int row = 0; row < GRID_SIZE; row++) for (int column = 0; column < GRID_SIZE; column++) if (Math.max(Math.abs(column - center), Math.abs(row - center)) == radius) order[cursor++] = row * GRID_SIZE + column; return order; }
}
