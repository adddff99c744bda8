package dev.zenlenix.kakunecore.playeranchor.client;

import static com.zenlenor.dysoncubeproject.client.Gui.assertShown;
import static com.zenlenor.dysoncubeproject.client.Gui.draw;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.client.Gui;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlockEntity;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerAnchorScreenTest {
    /** In chunk 0, 0, two blocks from the player, who stands at the origin. */
    static final BlockPos ANCHOR = new BlockPos(2, 0, 2);
    static final int FAKE = 0xFFFF4545, CELL = 0xFF27343E;
    @TempDir
    Path world;

    /** K4: the owner's use opens the grid, anyone else gets the overlay; clicks reach the server, which checks distance and the chunk limit and answers with the grid. */
    @Test
    void ownerOpensTheGridAndTheServerAnswersEachClick() throws IOException {
        try (TestHost host = host("maxManagedChunksPerAnchor = 2")) {
            ServerPlayer dev = host.player, alex = host.login("Alex");
            PlayerAnchorBlockEntity anchor = place(host);
            host.useItemOn(alex, ItemStack.EMPTY, ANCHOR, Direction.UP);
            assertEquals("Only the owner can configure this Player Anchor.", alex.receivedMessages().getLast());
            assertNull(Minecraft.getInstance().screen);
            host.useItemOn(dev, ItemStack.EMPTY, ANCHOR, Direction.UP);
            assertInstanceOf(PlayerAnchorScreen.class, Minecraft.getInstance().screen);
            host.server.overworld().setBlockAndUpdate(new BlockPos(-24, 0, 24), Blocks.IRON_BLOCK.defaultBlockState());
            assertEquals(CELL, pixel("anchor-empty", 2, 5, 8, 8));

            click(5, 4, false);
            host.tick(1);
            assertEquals(PlayerAnchorBlockEntity.MODE_BOTH, anchor.modeAt(1, 0));
            // The third chunk is over the limit: the server refuses and its answer clears the local mark.
            click(6, 4, false);
            assertEquals(FAKE, pixel("anchor-guess", 6, 4, 8, 2));
            host.tick(1);
            assertEquals("This Player Anchor has reached its managed chunk limit.", dev.receivedMessages().getLast());
            assertNotEquals(FAKE, pixel("anchor-refused", 6, 4, 8, 2));
            // Out of reach the server does not answer; back in reach, the 20-tick refresh replaces the local guess.
            dev.setPos(20, 0, 0);
            click(3, 4, false);
            host.tick(1);
            assertEquals(FAKE, pixel("anchor-far", 3, 4, 8, 2));
            assertEquals(0, anchor.modeAt(-1, 0));
            dev.setPos(0, 0, 0);
            host.tick(20);
            assertNotEquals(FAKE, pixel("anchor-refreshed", 3, 4, 8, 2));

            // Surface tiles, four a tick: iron at -24, 0, 24 (chunk -2, 1, cell 2, 5) and bare columns drawn as bedrock.
            assertShown(draw("anchor").texts, "Player Anchor — Chunk Grid", "Center chunk: 0, 0", "Fake Player", "Chunkloaded");
            assertEquals(MapColor.getColorFromPackedId(MapColor.METAL.getPackedId(MapColor.Brightness.HIGH)), pixel("anchor", 2, 5, 8, 8));
            assertEquals(MapColor.getColorFromPackedId(MapColor.STONE.getPackedId(MapColor.Brightness.NORMAL)), pixel("anchor", 3, 5, 8, 8));
        }
    }

    /** K4 rules: a drag toggles each cell it crosses once, filling the cells between two events; re-entering starts afresh; shift-drag cycles one effect; the right button does nothing. */
    @Test
    void dragTogglesEveryCrossedCellOnce() throws IOException {
        try (TestHost host = host("")) {
            PlayerAnchorBlockEntity anchor = place(host);
            host.useItemOn(host.player, ItemStack.EMPTY, ANCHOR, Direction.UP);
            Screen screen = Minecraft.getInstance().screen;
            screen.mouseClicked(at(0, 0, 0, 0), false);
            screen.mouseDragged(at(3, 1, 0, 0), 54, 18);
            screen.mouseDragged(at(0, 0, 0, 0), -54, -18);
            screen.mouseReleased(at(0, 0, 0, 0));
            screen.mouseClicked(at(8, 8, 0, 0), false);
            screen.mouseDragged(at(10, 8, 0, 0), 36, 0);
            screen.mouseDragged(at(8, 6, 0, 0), -36, -36);
            screen.mouseReleased(at(8, 6, 0, 0));
            screen.mouseClicked(at(0, 8, 0, 1), false);
            screen.mouseDragged(at(1, 8, 0, 1), 18, 0);
            screen.mouseReleased(at(1, 8, 0, 1));
            screen.mouseClicked(at(4, 0, 1, 0), false);
            host.tick(1);
            byte[] expected = new byte[81];
            for (int index : new int[] {0, 1, 11, 12, 40, 80, 62}) expected[index] = PlayerAnchorBlockEntity.MODE_BOTH;
            expected[72] = expected[73] = PlayerAnchorBlockEntity.MODE_CHUNK_LOADED;
            assertArrayEquals(expected, anchor.gridModes());
            draw("anchor-dragged");
        }
    }

    private TestHost host(String anchorConfig) throws IOException {
        return new TestHost(TestHost.config(world, "kakunecore", "[playerAnchor]\n" + anchorConfig + "\n"), Dist.CLIENT);
    }

    private static PlayerAnchorBlockEntity place(TestHost host) {
        return host.place(host.player, PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get(), ANCHOR);
    }

    /** A mouse event in the middle of a grid cell (columns and rows may lie outside the grid). */
    private static MouseButtonEvent at(int column, int row, int button, int modifiers) {
        Screen screen = Minecraft.getInstance().screen;
        return new MouseButtonEvent((screen.width - 208) / 2 + 23 + column * 18 + 9, (screen.height - 264) / 2 + 38 + row * 18 + 9, button, modifiers);
    }

    private static void click(int column, int row, boolean shift) {
        Minecraft.getInstance().screen.mouseClicked(at(column, row, 0, shift ? MouseButtonEvent.SHIFT : 0), false);
    }

    /** The drawn colour at x, y inside a cell's 16x16 tile. */
    private static int pixel(String png, int column, int row, int x, int y) {
        Screen screen = Minecraft.getInstance().screen;
        return Gui.draw(png).image().getRGB((screen.width - 208) / 2 + 23 + column * 18 + 1 + x, (screen.height - 264) / 2 + 38 + row * 18 + 1 + y);
    }
}
