package com.zenlenor.dysoncubeproject.logistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonNetwork.ControllerCubePayload;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
import com.zenlenor.dysoncubeproject.client.LogisticsScreen;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D10 on the client dist: the logistics controller with its menu and screen, as a player uses them. */
class LogisticsTest {
    @TempDir
    Path world;

    /** D10: placement, menu buffer, energy and item routing, menu actions, binding from the browser and breaking. */
    @Test
    void controllerRoutesEnergyAndItemsAndIsDrivenFromItsMenu() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player;
            ServerLevel level = dev.level();
            String sphere = dev.getUUID().toString();
            host.setSphere(sphere, 10, 40);
            BlockPos pos = new BlockPos(0, 1, -3);
            LogisticsControllerBlockEntity sink = host.place(dev, DysonRegistry.CONTROLLER_ITEM.get(), pos.below());
            LogisticsControllerBlockEntity controller = host.place(dev, DysonRegistry.CONTROLLER_ITEM.get(), pos);
            assertEquals(sphere, controller.sphereId());

            ItemStack remote = new ItemStack(DysonRegistry.REMOTE.get());
            dev.setShiftKeyDown(true);
            host.useItemOn(dev, remote, pos, Direction.UP);
            EMRailEjectorBlockEntity[] ejectors = new EMRailEjectorBlockEntity[5];
            for (int i = 0; i < 5; i++) {
                BlockPos at = new BlockPos(3 + 3 * i, 0, 0);
                ejectors[i] = host.place(dev, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), at);
                host.useItemOn(dev, remote, at, Direction.UP);
            }
            BlockPos receiverPos = new BlockPos(-3, 0, 0);
            RayReceiverBlockEntity receiver = host.place(dev, DysonRegistry.RAY_RECEIVER_ITEM.get(), receiverPos);
            host.useItemOn(dev, remote, receiverPos, Direction.UP);
            dev.setShiftKeyDown(false);
            assertEquals(6, controller.links().size());

            // An empty hand opens the menu with the 18-slot buffer; shift-click moves beams into it.
            host.useItemOn(dev, ItemStack.EMPTY, pos, Direction.UP);
            var menu = (LogisticsMenu) dev.containerMenu;
            assertEquals(18 + 36, menu.slots.size());
            var client = (LogisticsMenu) ((LogisticsScreen) Minecraft.getInstance().screen).getMenu();
            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 10));
            menu.quickMoveStack(dev, 45);
            assertEquals(10, controller.input.getAmountAsInt(0));

            // 10,000 FE enter the top port: the first railgun takes them. The receiver's sphere power is
            // collected and leaves through the bottom port into the controller below.
            assertEquals(10_000, host.insertEnergy(pos, Direction.UP, 50_000));
            host.tick(20);
            assertEquals(10_000, ejectors[0].energy().getAmountAsLong());
            assertEquals(0, controller.suppliedEnergy());
            assertTrue(sink.suppliedEnergy() > 0 && sink.suppliedEnergy() == 20 * client.value(5));
            assertEquals(List.of(client.value(2), 500, 500), List.of(client.value(5), client.value(3), client.value(4)));
            // Round robin: each of the five railguns got two of the ten packages.
            for (var ejector : ejectors) assertEquals(2, ejector.input().getAmountAsInt(0));

            // Five rows a page: the receiver, linked sixth, is alone on page 2 and paging stops there.
            // Values 6 and 7 are page and pages; each row has six values from 16: flags, state, x, y, z, mask.
            click(11);
            click(11);
            assertEquals(List.of(1, 2, 2, -3), List.of(client.value(6), client.value(7), client.value(16), client.value(18)));
            click(10);
            // Selecting the first two railguns (value 8 counts them, value 10 is their beam state) and
            // clearing their beam category keeps beams away from them.
            click(0);
            click(1);
            assertEquals(List.of(2, 1 | 4, 1), List.of(client.value(8), client.value(16), client.value(10)));
            click(21);
            assertEquals(List.of(0, 1, 1), List.of(client.value(10), client.value(21), client.value(27)));
            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 9));
            menu.quickMoveStack(dev, 45);
            host.tick(1);
            assertEquals(List.of(2, 2, 3, 3, 3), Arrays.stream(ejectors).map(e -> e.input().getAmountAsInt(0)).toList());
            // A mixed selection (beams off on one, on on the other) turns the category on for both.
            click(1);
            click(2);
            assertEquals(2, client.value(10));
            click(21);
            assertEquals(List.of(1, 3, 3), List.of(client.value(10), client.value(21), client.value(33)));
            // Unlinking the selection takes effect at once; the rows (value 12) change on refresh.
            click(30);
            assertEquals(4, controller.links().size());
            assertEquals(6, client.value(12));
            click(31);
            assertEquals(List.of(4, 0), List.of(client.value(12), client.value(8)));
            // Redistribution sends collected power to the railguns too.
            long railEnergy = Arrays.stream(ejectors).mapToLong(e -> e.energy().getAmountAsLong()).sum();
            click(32);
            assertEquals(1, client.value(14));
            host.tick(5);
            assertTrue(Arrays.stream(ejectors).mapToLong(e -> e.energy().getAmountAsLong()).sum() > railEnergy);

            // Binding from the browser: refused for a Cube the player may not use, and while a linked
            // machine is broken; then the whole network moves to the public Cube (LogisticsScreenTest sees the menu reopen).
            ServerPlayer alex = host.login("Alex"), sam = host.login("Sam");
            String alexSphere = alex.getUUID().toString();
            host.setAccess(alex, SphereAccess.PUBLIC);
            bind(host, client, controller.networkId(), sam.getUUID().toString());
            assertEquals("You do not have access to this Dyson Cube.", last(dev));
            dev.gameMode.destroyBlock(ejectors[4].getBlockPos());
            bind(host, client, controller.networkId(), alexSphere);
            assertEquals("Every linked machine must be loaded and intact to bind the network.", last(dev));
            assertEquals(sphere, controller.sphereId());
            // Rewriting a mask moves the link to the end: the rows now read E4, E5, receiver, E2.
            click(1);
            click(30);
            bind(host, client, controller.networkId(), alexSphere);
            assertEquals("The network is now bound to the selected Cube.", last(dev));
            assertEquals(List.of(alexSphere, alexSphere, alexSphere, alexSphere, sphere), List.of(controller.sphereId(), ejectors[1].sphereId(), ejectors[3].sphereId(), receiver.sphereId(), ejectors[0].sphereId()));

            // Breaking it drops the controller and its buffer once, releases the network and closes the menu.
            dev.getInventory().setItem(0, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 5));
            dev.containerMenu.quickMoveStack(dev, 45);
            int buffered = 0;
            for (int slot = 0; slot < LogisticsControllerBlockEntity.SLOTS; slot++) buffered += controller.input.getAmountAsInt(slot);
            dev.gameMode.destroyBlock(pos);
            host.tick(1);
            var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream().map(ItemEntity::getItem).toList();
            assertTrue(buffered >= 5);
            assertEquals(buffered, drops.stream().filter(s -> s.is(DysonRegistry.BEAM_PACKAGE.get())).mapToInt(ItemStack::getCount).sum());
            assertEquals(1, drops.stream().filter(s -> s.is(DysonRegistry.CONTROLLER_ITEM.get())).count());
            assertTrue(controller.links().isEmpty() && LogisticsSavedData.get(level).at(ejectors[1].getBlockPos()) == null);
            assertNull(Minecraft.getInstance().screen);
        }
    }

    private static void click(int action) {
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(Minecraft.getInstance().player.containerMenu.containerId, action);
    }

    /** What the sphere browser sends when a Cube is picked for the controller; the server handles it on its next tick. */
    private static void bind(TestHost host, LogisticsMenu menu, String network, String cube) {
        ClientPacketDistributor.sendToServer(new ControllerCubePayload(menu.containerId, network, cube));
        host.tick(1);
    }

    private static String last(ServerPlayer player) {
        return player.receivedMessages().getLast();
    }
}
