package com.zenlenor.dysoncubeproject.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.logistics.LogisticsSavedData;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D11: the remote associates with a controller, links machines through any of their blocks, opens the remote menu and tells each refusal. */
class DysonRemoteTest {
    @TempDir
    Path world;

    /** D11: every outcome of sneak-use and use, with a network limited to two machines by the world's server config. */
    @Test
    void remoteAssociatesLinksOpensAndRefuses() throws Exception {
        try (TestHost host = new TestHost(TestHost.config(world, "dysoncubeproject", "[controller]\nmaxMachines = 2\n"), Dist.DEDICATED_SERVER)) {
            ServerPlayer dev = host.player, alex = host.login("Alex"), sam = host.login("Sam");
            ServerLevel level = dev.level();
            host.setAccess(alex, SphereAccess.PUBLIC);
            BlockPos controllerPos = new BlockPos(0, 0, -3), ejector = new BlockPos(3, 0, 0), receiver = new BlockPos(-3, 0, 0),
                    second = new BlockPos(3, 0, 4), alexs = new BlockPos(9, 0, 0), other = new BlockPos(0, 0, -6);
            LogisticsControllerBlockEntity controller = host.place(dev, DysonRegistry.CONTROLLER_ITEM.get(), controllerPos);
            host.place(dev, DysonRegistry.CONTROLLER_ITEM.get(), other);
            host.place(dev, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), ejector);
            host.place(dev, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), second);
            host.place(dev, DysonRegistry.RAY_RECEIVER_ITEM.get(), receiver);
            host.place(alex, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), alexs);
            ItemStack remote = new ItemStack(DysonRegistry.REMOTE.get()), otherRemote = new ItemStack(DysonRegistry.REMOTE.get());
            dev.setShiftKeyDown(true);
            sam.setShiftKeyDown(true);

            assertEquals("Sneak-use a Logistics Controller to associate this remote.", sneak(host, dev, remote, ejector));
            assertEquals("You do not have access to this Dyson Cube.", sneak(host, sam, new ItemStack(DysonRegistry.REMOTE.get()), controllerPos));
            assertEquals("Remote associated with this Logistics Controller.", sneak(host, dev, remote, controllerPos));
            // The structure block on top of the ejector links its controller; the ejector itself is then already linked.
            assertEquals("Machine linked.", sneak(host, dev, remote, ejector.above(2)));
            assertEquals(controller.networkId(), LogisticsSavedData.get(level).at(ejector).network());
            assertEquals("This machine is already linked to this network.", sneak(host, dev, remote, ejector));
            assertEquals("Machine linked.", sneak(host, dev, remote, receiver.above(4)));
            assertEquals(2, controller.links().size());
            assertEquals("The machine uses another Cube.", sneak(host, dev, remote, alexs));
            assertEquals("This network cannot link more machines.", sneak(host, dev, remote, second));
            // With a structure block gone the ejector is no longer assembled.
            level.removeBlock(second.above(), false);
            assertEquals("Only assembled rail ejectors and ray receivers can be linked.", sneak(host, dev, remote, second));
            // A remote of a second controller cannot take a machine of the first network.
            sneak(host, dev, otherRemote, other);
            assertEquals("This machine belongs to another network.", sneak(host, dev, otherRemote, ejector));

            // Use opens the remote menu: no slots, valid at any distance while the remote is held.
            dev.setShiftKeyDown(false);
            host.useItem(dev, remote);
            var menu = (LogisticsMenu) dev.containerMenu;
            assertTrue(menu.remote && menu.slots.isEmpty());
            dev.setPos(200, 0, 200);
            host.tick(1);
            assertEquals(menu, dev.containerMenu);
            dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            host.tick(1);
            assertEquals(dev.inventoryMenu, dev.containerMenu);

            // Refusals of use: a remote bound in another dimension, a player without access, a broken controller.
            ItemStack elsewhere = remote.copy();
            CustomData.update(DataComponents.CUSTOM_DATA, elsewhere, tag -> tag.putString("dysonDimension", "minecraft:the_nether"));
            assertEquals(List.of("The controller is in another dimension.", "You do not have access to this Dyson Cube."),
                    List.of(use(host, dev, elsewhere), use(host, sam, remote.copy())));
            dev.gameMode.destroyBlock(controllerPos);
            assertEquals("The associated controller is unavailable.", use(host, dev, remote));
        }
    }

    private static String sneak(TestHost host, ServerPlayer player, ItemStack remote, BlockPos pos) {
        host.useItemOn(player, remote, pos, Direction.UP);
        return player.receivedMessages().getLast();
    }

    private static String use(TestHost host, ServerPlayer player, ItemStack remote) {
        host.useItem(player, remote);
        return player.receivedMessages().getLast();
    }
}
