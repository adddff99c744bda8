/*
 * Checks the machine menu's server-side rules on a dedicated-server host. A second player is
 * refused at the ejector and at a block two above it. Shift-click moves beam packages into the
 * ejector's slot and back but refuses a remote. A receiver's menu holds only the player's slots,
 * and it refuses a button once the player is far away.
 */
package com.zenlenor.dysoncubeproject.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D9 (server side; DysonMachineScreenTest covers the figures and the Cube buttons): the rules of the machine menu. */
class MachineMenuTest {
    static final BlockPos EJECTOR = new BlockPos(3, 0, 0), RECEIVER = new BlockPos(-3, 0, 0);
    @TempDir Path world;

    /** D9 rules: others are refused at the controller and its structure; shift-click moves only components into the ejector's slot and back; a receiver's menu has no slot; only buttons 0 and 1, within reach. */
    @Test
    void accessShiftClicksAndButtonChecks() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer dev = host.player, alex = host.login("Alex");
            host.place(dev, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), EJECTOR);
            host.place(dev, DysonRegistry.RAY_RECEIVER_ITEM.get(), RECEIVER);
            // The block two above the ejector is part of its structure and gets the same refusal;
            // the open menu stays Alex's inventory menu.
            for (BlockPos pos : new BlockPos[] {EJECTOR, EJECTOR.above(2)}) {
                host.useItemOn(alex, ItemStack.EMPTY, pos, Direction.NORTH);
                assertEquals("You do not have access to this Dyson Cube.", alex.receivedMessages().getLast());
                assertSame(alex.inventoryMenu, alex.containerMenu);
            }

            host.useItemOn(dev, ItemStack.EMPTY, EJECTOR, Direction.NORTH);
            DysonMachineMenu menu = (DysonMachineMenu) dev.containerMenu;
            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.REMOTE.get()));
            dev.getInventory().setItem(1, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 5));
            // One machine slot comes ahead of the 27 main inventory slots, so index 28 is hotbar
            // slot 0 (the remote, refused) and 29 is hotbar slot 1 (the five packages, moved).
            assertTrue(menu.quickMoveStack(dev, 28).isEmpty());
            assertFalse(menu.quickMoveStack(dev, 29).isEmpty());
            assertTrue(dev.getInventory().getItem(1).isEmpty());
            assertEquals(5, menu.getSlot(0).getItem().getCount());
            // Index 0 is the machine slot; moving it out returns all five packages to the
            // inventory.
            assertFalse(menu.quickMoveStack(dev, 0).isEmpty());
            assertEquals(5, dev.getInventory().countItem(DysonRegistry.BEAM_PACKAGE.get()));
            // Only buttons 0 and 1 exist, so 2 is refused even within reach.
            assertFalse(menu.clickMenuButton(dev, 2));

            host.useItemOn(dev, ItemStack.EMPTY, RECEIVER.above(4), Direction.NORTH);
            DysonMachineMenu receiverMenu = (DysonMachineMenu) dev.containerMenu;
            // With no machine slot, index 27 is hotbar slot 0, which holds the beam.
            assertEquals(36, receiverMenu.slots.size());
            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.BEAM.get()));
            assertTrue(receiverMenu.quickMoveStack(dev, 27).isEmpty());
            // This is 43 blocks from the receiver, out of reach, so even button 1 is refused.
            dev.setPos(40, 0, 0);
            assertFalse(receiverMenu.clickMenuButton(dev, 1));
        }
    }
}
