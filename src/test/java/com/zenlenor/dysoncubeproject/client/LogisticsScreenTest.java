/*
 * Tests the logistics controller's screen against a client-mode TestHost. The network helper
 * places the controller and receiver at fixed spots and any rail ejectors, then links each machine
 * with a remote while sneaking. The first test drives the screen's toggles and Browse Cubes, and
 * checks what ends up in server state. The second breaks links in different ways and reads each
 * row's tooltip across two scrolled pages.
 */
package com.zenlenor.dysoncubeproject.client;

import static com.zenlenor.dysoncubeproject.client.Gui.assertShown;
import static com.zenlenor.dysoncubeproject.client.Gui.click;
import static com.zenlenor.dysoncubeproject.client.Gui.texts;
import static com.zenlenor.dysoncubeproject.client.Gui.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.logistics.LogisticsSavedData;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogisticsScreenTest {
    /**
     * Fixed spots shared by network and both tests; each test opens the screen by using
     * CONTROLLER.
     */
    static final BlockPos CONTROLLER = new BlockPos(-2, 0, 0), RECEIVER = new BlockPos(0, 0, 4);
    @TempDir
    Path world;

    /** D10: the controller's use and the remote open LogisticsScreen from the server's menu; its buttons reach clickMenuButton; Browse Cubes binds the network. */
    @Test
    void logisticsScreenDrivesTheServersMenu() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player, alex = host.login("Alex");
            String alexCube = alex.getUUID().toString();
            host.setAccess(alex, SphereAccess.PUBLIC);
            ItemStack remote = network(host, new BlockPos(3, 0, 0));
            var controller = (LogisticsControllerBlockEntity) dev.level().getBlockEntity(CONTROLLER);

            host.useItemOn(dev, ItemStack.EMPTY, CONTROLLER, Direction.NORTH);
            host.tick(1);
            // "1 / 1  •  0 ✓" reads as page 1 of 1 with no row selected; selecting one turns it
            // into 1 ✓.
            assertShown(texts("logistics"), "Logistics Controller", "1 / 1  •  0 ✓", "Buffer", "Inventory");
            // The category toggles stay disabled until a row is selected.
            assertFalse(widget("[ ] Beams").active);
            click("[ ] Rail ejector • ready");
            host.tick(1);
            assertShown(texts("logistics-selected"), "1 / 1  •  1 ✓");
            // Selecting the ejector enables its toggles, and Beams starts out checked.
            assertTrue(widget("[x] Rail ejector").active && widget("[ ] Satellites").active && widget("[x] Beams").active);
            click("[ ] Satellites");
            click("[ ] Redistribute");
            host.tick(1);
            // The server stores the ejector's categories as a mask, and after the clicks it reads
            // 7.
            assertEquals(7, LogisticsSavedData.get(dev.level()).at(new BlockPos(3, 0, 0)).mask());
            assertTrue(controller.redistributeCollectedPower());
            assertShown(texts("logistics-toggled"), "[x] Satellites", "[x] Redistribute collected power");

            click("Browse Cubes");
            host.tick(1);
            assertShown(texts("logistics-browse"), "Choose a Cube", "Alex", "Dev");
            click("Filter: All");
            click("Filter: Private");
            // Three filter clicks step from All to Public, leaving Alex's public cube as the one
            // to bind.
            click("Filter: Semi-Public");
            click("Bind");
            host.tick(1);
            assertEquals("The network is now bound to the selected Cube.", dev.receivedMessages().getLast());
            // Binding rewrites the linked ejector's sphere id, and the screen reopens with that id
            // in its menu.
            assertEquals(alexCube, ((EMRailEjectorBlockEntity) dev.level().getBlockEntity(new BlockPos(3, 0, 0))).sphereId());
            LogisticsScreen reopened = assertInstanceOf(LogisticsScreen.class, Minecraft.getInstance().screen);
            assertEquals(alexCube, reopened.getMenu().sphereId);

            // The remote's screen (the menu itself: DysonRemoteTest) draws no buffer and no inventory.
            host.useItem(dev, remote);
            host.tick(1);
            assertInstanceOf(LogisticsScreen.class, Minecraft.getInstance().screen);
            List<String> texts = texts("logistics-remote");
            assertFalse(texts.contains("Buffer") || texts.contains("Inventory"));
        }
    }

    /** D10 rows: each linked machine's state (ready, unloaded, invalid, other Cube) and categories show in its row; scrolling pages five rows at a time. */
    @Test
    void rowsShowEachLinkState() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player, alex = host.login("Alex");
            ServerLevel level = dev.level();
            BlockPos anchor = new BlockPos(300, 0, 0), far = new BlockPos(296, 0, 8);
            // The far ejector stands near this anchor; once the anchor is broken, its row reads
            // unloaded.
            host.place(dev, PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get(), anchor);
            network(host, new BlockPos(3, 0, 0), new BlockPos(6, 0, 0), new BlockPos(9, 0, 0), new BlockPos(12, 0, 0), far);
            dev.gameMode.destroyBlock(anchor);
            // Breaking the ejector at 6, 0, 0 leaves a link with no machine, shown as invalid.
            dev.gameMode.destroyBlock(new BlockPos(6, 0, 0));
            ((EMRailEjectorBlockEntity) level.getBlockEntity(new BlockPos(9, 0, 0))).setSphereId(alex.getUUID().toString());

            host.useItemOn(dev, ItemStack.EMPTY, CONTROLLER, Direction.NORTH);
            host.tick(1);
            LogisticsScreen screen = (LogisticsScreen) Minecraft.getInstance().screen;
            List<String> rows = new ArrayList<>(rowTips("logistics-rows"));
            assertShown(texts("logistics-rows"), "1 / 2  •  0 ✓");
            // Six rows at five a page: one scroll step down turns to page 2, and the call returns
            // true.
            assertTrue(screen.mouseScrolled(400, 120, 0, -1));
            host.tick(1);
            assertShown(texts("logistics-rows-2"), "2 / 2  •  0 ✓");
            rows.addAll(rowTips("logistics-rows-2"));
            // Each ejector row ends with its three category lines; the receiver row has none.
            String categories = "\n[ ] Satellites\n[x] Beams\n[x] Solar sails";
            // Rows from both pages are sorted before the comparison, so it does not depend on
            // their order on screen.
            assertEquals(List.of("[ ] Rail ejector • invalid 6, 0, 0" + categories, "[ ] Rail ejector • other Cube 9, 0, 0" + categories,
                    "[ ] Rail ejector • ready 12, 0, 0" + categories, "[ ] Rail ejector • ready 3, 0, 0" + categories,
                    "[ ] Rail ejector • unloaded 296, 0, 8" + categories, "[ ] Ray receiver • ready 0, 0, 4"), rows.stream().sorted().toList());
        }
    }

    /** Places the controller, the receiver and rail ejectors at the given places, and links them with a remote (returned). */
    private static ItemStack network(TestHost host, BlockPos... ejectors) {
        ServerPlayer dev = host.player;
        host.place(dev, DysonRegistry.CONTROLLER_ITEM.get(), CONTROLLER);
        host.place(dev, DysonRegistry.RAY_RECEIVER_ITEM.get(), RECEIVER);
        ItemStack remote = new ItemStack(DysonRegistry.REMOTE.get());
        // Every link below is made while sneaking; sneaking is released at the end so that later
        // uses open screens.
        dev.setShiftKeyDown(true);
        host.useItemOn(dev, remote, CONTROLLER, Direction.UP);
        for (BlockPos pos : ejectors) {
            host.place(dev, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), pos);
            host.useItemOn(dev, remote, pos, Direction.UP);
        }
        host.useItemOn(dev, remote, RECEIVER.above(), Direction.UP);
        dev.setShiftKeyDown(false);
        // Only the last link's message is checked.
        assertEquals("Machine linked.", dev.receivedMessages().getLast());
        return remote;
    }

    /** The full text of each row in use (its tooltip). */
    private static List<String> rowTips(String png) {
        // Drawing first lays out the current page; only active buttons starting with "[ ] Ra"
        // (rail ejector or ray receiver rows) are kept.
        texts(png);
        return Minecraft.getInstance().screen.children().stream().filter(w -> w.active && w.getMessage().getString().startsWith("[ ] Ra"))
                .map(w -> w.getTooltip().message().getString()).toList();
    }
}
