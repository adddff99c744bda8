/*
 * Shows a grid of chunks centred on the anchor's chunk, painting each cell with a surface-map tile
 * plus coloured strips for its mode byte, and lets the player change modes by clicking or
 * dragging. Mouse input is turned into a cell index by cellAt; each changed cell is updated in the
 * local modes array at once and sent as a TogglePayload. A RequestPayload is sent every 20 ticks,
 * and updateModes replaces the whole array. The surface map is ticked with the screen to build
 * tiles bit by bit and is closed in removed to free its textures.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlockEntity;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorNetwork;

import java.util.BitSet;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class PlayerAnchorScreen extends Screen {
    /**
     * GRID_SIZE is taken from the block entity, so a cell's index (row * GRID_SIZE + column) uses
     * the same layout as the block entity's mode array.
     */
    private static final int GRID_SIZE = PlayerAnchorBlockEntity.GRID_SIZE, CELL_SIZE = 18;
    private static final int GRID_PIXELS = GRID_SIZE * CELL_SIZE;
    /**
     * The panel is GRID_PIXELS plus a 46-pixel margin wide, but never narrower than 190; the fixed
     * height leaves room for the title lines, the grid and the legend below it.
     */
    private static final int PANEL_WIDTH = Math.max(190, GRID_PIXELS + 46), PANEL_HEIGHT = 264;
    private static final int BACKGROUND = 0xED101821, CELL = 0xFF27343E, GRID_LINE = 0xFF657580;
    private static final int CENTER = 0xFFFFC857, FAKE = 0xFFFF4545, LOADED = 0xFF419DFF, HOVER = 0x45FFFFFF;

    private final BlockPos anchorPos; private final int centerChunkX, centerChunkZ;
    /**
     * modes is row-major with one byte per cell, and normalized keeps it exactly GRID_SIZE *
     * GRID_SIZE long; refreshTicker counts ticks toward the next server request.
     */
    private final PlayerAnchorSurfaceMap surfaceMap; private byte[] modes; private int refreshTicker;
    /**
     * dragVisited marks cells already changed during the current press, so a drag that crosses a
     * cell twice does not flip it back; -1 in lastDragColumn/lastDragRow means there is no
     * previous in-grid cell to draw a line from.
     */
    private final BitSet dragVisited = new BitSet(GRID_SIZE * GRID_SIZE); private boolean dragging; private int lastDragColumn = -1, lastDragRow = -1;

    public PlayerAnchorScreen(BlockPos anchorPos, byte[] modes) { super(Component.literal("Player Anchor — Chunk Grid")); this.anchorPos = anchorPos.immutable(); ChunkPos c = ChunkPos.containing(anchorPos); centerChunkX = c.x(); centerChunkZ = c.z(); surfaceMap = new PlayerAnchorSurfaceMap(anchorPos); this.modes = normalized(modes); }
    public boolean isFor(BlockPos pos) { return anchorPos.equals(pos); } public void updateModes(byte[] value) { modes = normalized(value); }
    /**
     * Requests the anchor's state once every 20 screen ticks, which is about once a second at the
     * normal tick rate.
     */
    @Override public void tick() { surfaceMap.tick(minecraft.level); if (++refreshTicker >= 20) { refreshTicker = 0; ClientPacketDistributor.sendToServer(new PlayerAnchorNetwork.RequestPayload(anchorPos)); } }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The panel is centred on screen, and the grid is centred in the panel 38 pixels below its
        // top; mouseClicked and mouseDragged work out the same origin and must be kept in step
        // with this.
        super.extractRenderState(g, mouseX, mouseY, partialTick); int left = (width - PANEL_WIDTH) / 2, top = (height - PANEL_HEIGHT) / 2, gx = left + (PANEL_WIDTH - GRID_PIXELS) / 2, gy = top + 38;
        g.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, BACKGROUND); g.centeredText(font, title, width / 2, top + 10, 0xFFFFFFFF);
        g.centeredText(font, "Center chunk: " + centerChunkX + ", " + centerChunkZ, width / 2, top + 23, 0xFFB8C5CE); int hovered = cellAt(mouseX, mouseY, gx, gy);
        for (int row = 0; row < GRID_SIZE; row++) for (int column = 0; column < GRID_SIZE; column++) {
            int index = row * GRID_SIZE + column, cellX = gx + column * CELL_SIZE, cellY = gy + row * CELL_SIZE; byte mode = modes[index];
            // Fills the whole cell with the line colour and then draws the inner area inset by one
            // pixel, which leaves a one-pixel grid line around each cell before the map tile is
            // blitted on top.
            g.fill(cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, GRID_LINE); g.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, CELL); drawSurfaceChunk(g, cellX, cellY, column, row);
            // The fake-player flag shows as 3-pixel red strips along the top and left edges, and
            // chunk loading shows as blue strips along the bottom and right, so a cell with both
            // shows all four edges.
            if (PlayerAnchorBlockEntity.hasFakePlayer(mode)) { g.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + 4, FAKE); g.fill(cellX + 1, cellY + 1, cellX + 4, cellY + CELL_SIZE - 1, FAKE); }
            if (PlayerAnchorBlockEntity.hasChunkLoading(mode)) { g.fill(cellX + 1, cellY + CELL_SIZE - 4, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, LOADED); g.fill(cellX + CELL_SIZE - 4, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, LOADED); }
            // Gives the centre cell, the anchor's own chunk, a gold border; the hover tint is
            // drawn last so it covers the strips too.
            if (row == GRID_SIZE / 2 && column == GRID_SIZE / 2) drawBorder(g, cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, CENTER); if (index == hovered) g.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, HOVER);
        }
        int legendY = top + 38 + GRID_PIXELS + 10; g.fill(gx, legendY, gx + 9, legendY + 9, FAKE); g.text(font, "Fake Player", gx + 13, legendY, 0xFFE3E8EC); g.fill(gx + 94, legendY, gx + 103, legendY + 9, LOADED); g.text(font, "Chunkloaded", gx + 107, legendY, 0xFFE3E8EC);
        g.centeredText(font, "Click or drag: toggle both", width / 2, top + 38 + GRID_PIXELS + 26, 0xFF9FADB7); g.centeredText(font, "Shift-click or drag: cycle one effect", width / 2, top + 38 + GRID_PIXELS + 39, 0xFF9FADB7); if (hovered >= 0) showTooltip(g, hovered, mouseX, mouseY);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a left press inside the grid starts a drag; other buttons and presses outside the
        // grid go to the default screen handling.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick); int left = (width - PANEL_WIDTH) / 2, top = (height - PANEL_HEIGHT) / 2, index = cellAt(event.x(), event.y(), left + (PANEL_WIDTH - GRID_PIXELS) / 2, top + 38); if (index < 0) return super.mouseClicked(event, doubleClick);
        // Clearing dragVisited at each new press lets every cell be changed once again in the new
        // drag.
        dragging = true; dragVisited.clear(); lastDragColumn = index % GRID_SIZE; lastDragRow = index / GRID_SIZE; applyDragCell(lastDragColumn, lastDragRow, event.hasShiftDown()); return true;
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // When the pointer leaves the grid the previous cell is forgotten, so coming back in
        // changes only the entry cell rather than drawing a line from where it left.
        if (!dragging || event.button() != 0) return super.mouseDragged(event, deltaX, deltaY); int left = (width - PANEL_WIDTH) / 2, top = (height - PANEL_HEIGHT) / 2, index = cellAt(event.x(), event.y(), left + (PANEL_WIDTH - GRID_PIXELS) / 2, top + 38); if (index < 0) { lastDragColumn = lastDragRow = -1; return true; }
        // Shift is read again on every event, so a single drag can mix the shift and non-shift
        // rules.
        int column = index % GRID_SIZE, row = index / GRID_SIZE; if (lastDragColumn < 0) applyDragCell(column, row, event.hasShiftDown()); else applyDragLine(lastDragColumn, lastDragRow, column, row, event.hasShiftDown()); lastDragColumn = column; lastDragRow = row; return true;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) { if (event.button() == 0 && dragging) { dragging = false; lastDragColumn = lastDragRow = -1; return true; } return super.mouseReleased(event); }
    @Override public boolean isPauseScreen() { return false; } @Override public void removed() { surfaceMap.close(); super.removed(); }

    private void showTooltip(GuiGraphicsExtractor g, int index, int mouseX, int mouseY) {
        // Column and row are turned into chunk coordinates relative to the centre cell; for
        // example, column 0 is GRID_SIZE / 2 chunks west of the centre chunk.
        int column = index % GRID_SIZE, row = index / GRID_SIZE; int chunkX = centerChunkX + column - GRID_SIZE / 2, chunkZ = centerChunkZ + row - GRID_SIZE / 2; byte mode = modes[index];
        List<FormattedCharSequence> lines = List.of(Component.literal("Chunk " + chunkX + ", " + chunkZ).getVisualOrderText(), Component.literal("Status: " + status(mode)).getVisualOrderText(), Component.literal("Click/drag: toggle Chunkloaded + Fake Player").getVisualOrderText(), Component.literal("Shift-click/drag: Chunkloaded → Fake Player → Off").getVisualOrderText());
        g.setTooltipForNextFrame(font, lines, mouseX, mouseY);
    }
    private static String status(byte mode) { return switch (mode) { case PlayerAnchorBlockEntity.MODE_CHUNK_LOADED -> "Chunkloaded"; case PlayerAnchorBlockEntity.MODE_FAKE_PLAYER -> "Fake Player active"; case PlayerAnchorBlockEntity.MODE_BOTH -> "Chunkloaded + Fake Player active"; default -> "Off"; }; }
    /**
     * Without shift, MODE_BOTH goes to MODE_NONE and any other mode goes to MODE_BOTH; with shift,
     * the cycle is NONE → CHUNK_LOADED → FAKE_PLAYER → NONE, and MODE_BOTH also goes to NONE.
     */
    private static byte nextMode(byte mode, boolean shiftToggleLoading) { if (!shiftToggleLoading) { return mode == PlayerAnchorBlockEntity.MODE_BOTH ? PlayerAnchorBlockEntity.MODE_NONE : PlayerAnchorBlockEntity.MODE_BOTH; } return switch (mode) { case PlayerAnchorBlockEntity.MODE_NONE -> PlayerAnchorBlockEntity.MODE_CHUNK_LOADED; case PlayerAnchorBlockEntity.MODE_CHUNK_LOADED -> PlayerAnchorBlockEntity.MODE_FAKE_PLAYER; default -> PlayerAnchorBlockEntity.MODE_NONE; }; }
    /**
     * Returns -1 outside the grid; for example, a point 40 px right of and 19 px below the grid
     * origin gives column 2 and row 1, so the index is GRID_SIZE + 2.
     */
    private static int cellAt(double mouseX, double mouseY, int gridX, int gridY) { if (mouseX < gridX || mouseY < gridY || mouseX >= gridX + GRID_PIXELS || mouseY >= gridY + GRID_PIXELS) return -1; return (int) ((mouseY - gridY) / CELL_SIZE) * GRID_SIZE + (int) ((mouseX - gridX) / CELL_SIZE); }

    // Bresenham line so fast drags don't skip cells between two mouse events.
    private void applyDragLine(int x0, int y0, int x1, int y1, boolean shiftToggleLoading) {
        // With dy stored as a negative value, the error term balances steps on both axes; from
        // (0,0) to (3,1) it starts at 2 and visits (0,0), (1,0), (2,1), (3,1). The start cell is
        // visited again here, but dragVisited skips it.
        int dx = Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1, dy = -Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1, error = dx + dy;
        while (true) { applyDragCell(x0, y0, shiftToggleLoading); if (x0 == x1 && y0 == y1) return; int twiceError = 2 * error; if (twiceError >= dy) { error += dy; x0 += sx; } if (twiceError <= dx) { error += dx; y0 += sy; } }
    }

    private void applyDragCell(int column, int row, boolean shiftToggleLoading) {
        if (column < 0 || row < 0 || column >= GRID_SIZE || row >= GRID_SIZE) return; int index = row * GRID_SIZE + column; if (dragVisited.get(index)) return; dragVisited.set(index);
        // The mode is changed locally right away as a prediction, and the next refreshed state
        // from updateModes replaces it.
        int chunkX = centerChunkX + column - GRID_SIZE / 2, chunkZ = centerChunkZ + row - GRID_SIZE / 2; modes[index] = nextMode(modes[index], shiftToggleLoading);
        ClientPacketDistributor.sendToServer(new PlayerAnchorNetwork.TogglePayload(anchorPos, chunkX, chunkZ, shiftToggleLoading));
    }

    private void drawSurfaceChunk(GuiGraphicsExtractor g, int cellX, int cellY, int column, int row) {
        // Cells whose chunk tile has not been built yet keep the plain cell colour.
        GpuTextureView texture = surfaceMap.texture(column, row); if (texture == null) return;
        GpuSampler sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);
        // The inner area is CELL_SIZE - 2 = 16 pixels wide, the same as the 16-pixel tile, so the
        // whole texture (UV 0 to 1) maps one pixel per block with nearest filtering.
        g.blit(texture, sampler, cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, 0f, 1f, 0f, 1f);
    }

    private static void drawBorder(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) { g.fill(x0, y0, x1, y0 + 1, color); g.fill(x0, y1 - 1, x1, y1, color); g.fill(x0, y0, x0 + 1, y1, color); g.fill(x1 - 1, y0, x1, y1, color); }
    /**
     * Shorter input is padded with MODE 0 bytes and longer input is cut off, so indexing by any
     * grid cell never goes out of bounds.
     */
    private static byte[] normalized(byte[] source) { byte[] result = new byte[GRID_SIZE * GRID_SIZE]; System.arraycopy(source, 0, result, 0, Math.min(source.length, result.length)); return result; }
}
