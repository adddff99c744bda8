package com.zenlenor.dysoncubeproject.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D9 (server side): the machine menu opened from a Dyson machine, its figures, buttons and shift-clicks. */
class MachineMenuTest {
    static final BlockPos EJECTOR = new BlockPos(3, 0, 0), RECEIVER = new BlockPos(-3, 0, 0);
    @TempDir Path world;

    /** D9: the owner's use opens the menu showing the ejector's figures, and shift-click moves only components into its slot. */
    @Test
    void ownerOpensTheEjectorMenu() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerLevel level = host.server.overworld();
            ServerPlayer dev = host.player;
            host.useItemOn(dev, new ItemStack(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()), EJECTOR, Direction.UP);
            try (Transaction tx = Transaction.openRoot()) {
                level.getCapability(Capabilities.Energy.BLOCK, EJECTOR, Direction.DOWN).insert(5000, tx);
                tx.commit();
            }
            host.command(dev, 4, "dysoncubeproject set beams " + dev.getUUID() + " 3");
            host.useItemOn(dev, ItemStack.EMPTY, EJECTOR, Direction.NORTH);
            DysonMachineMenu menu = (DysonMachineMenu) dev.containerMenu;
            assertTrue(menu.isRailEjector());
            assertEquals(dev.getUUID().toString(), menu.sphereId());
            assertEquals(5000, menu.energy());
            assertEquals(100_000, menu.energyCapacity());
            assertEquals(3, menu.beams());
            assertEquals(12, menu.maxSails());

            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.REMOTE.get()));
            dev.getInventory().setItem(1, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 5));
            assertTrue(menu.quickMoveStack(dev, 28).isEmpty());
            assertFalse(menu.quickMoveStack(dev, 29).isEmpty());
            assertTrue(dev.getInventory().getItem(1).isEmpty());
            assertEquals(5, menu.getSlot(0).getItem().getCount());
            host.tick(10);
            assertEquals(10, menu.workProgress());
            assertFalse(menu.quickMoveStack(dev, 0).isEmpty());
            assertEquals(5, dev.getInventory().countItem(DysonRegistry.BEAM_PACKAGE.get()));
        }
    }

    /** D9: other players are refused until the sphere is public; buttons 0 and 1 switch their sphere; a receiver's menu has no slot. */
    @Test
    void accessAndSphereButtons() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerLevel level = host.server.overworld();
            ServerPlayer dev = host.player, alex = host.login("Alex");
            String id = dev.getUUID().toString();
            host.useItemOn(dev, new ItemStack(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()), EJECTOR, Direction.UP);
            host.useItemOn(dev, new ItemStack(DysonRegistry.RAY_RECEIVER_ITEM.get()), RECEIVER, Direction.UP);
            for (BlockPos pos : new BlockPos[] {EJECTOR, EJECTOR.above(2)}) {
                host.useItemOn(alex, ItemStack.EMPTY, pos, Direction.NORTH);
                assertEquals("You do not have access to this Dyson Cube.", alex.receivedMessages().getLast());
                assertSame(alex.inventoryMenu, alex.containerMenu);
            }

            DysonSphereSavedData data = DysonSphereSavedData.get(level);
            data.setAccess(dev.getUUID(), id, SphereAccess.PUBLIC);
            host.useItemOn(alex, ItemStack.EMPTY, EJECTOR.above(2), Direction.NORTH);
            DysonMachineMenu menu = (DysonMachineMenu) alex.containerMenu;
            assertTrue(menu.clickMenuButton(alex, 0));
            assertEquals("Now using Dyson Cube '" + id + "'.", alex.receivedMessages().getLast());
            assertEquals(id, data.subscribedSphere(alex.getUUID()));
            assertTrue(menu.clickMenuButton(alex, 1));
            assertEquals("Returned to your personal Dyson Cube.", alex.receivedMessages().getLast());
            assertEquals(alex.getUUID().toString(), data.subscribedSphere(alex.getUUID()));
            assertFalse(menu.clickMenuButton(alex, 2));
            data.setAccess(dev.getUUID(), id, SphereAccess.PRIVATE);
            assertFalse(menu.clickMenuButton(alex, 0));
            assertEquals("You do not have permission to use this Dyson Cube.", alex.receivedMessages().getLast());

            host.useItemOn(dev, ItemStack.EMPTY, RECEIVER.above(4), Direction.NORTH);
            DysonMachineMenu receiverMenu = (DysonMachineMenu) dev.containerMenu;
            assertFalse(receiverMenu.isRailEjector());
            assertEquals(36, receiverMenu.slots.size());
            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.BEAM.get()));
            assertTrue(receiverMenu.quickMoveStack(dev, 27).isEmpty());
            dev.setPos(40, 0, 0);
            assertFalse(receiverMenu.clickMenuButton(dev, 1));
        }
    }
}
