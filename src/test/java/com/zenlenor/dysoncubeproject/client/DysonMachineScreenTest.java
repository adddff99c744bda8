/*
 * Checks through a client-mode TestHost that the rail ejector and ray receiver screen shows
 * figures taken from the server, and that its buttons change server state. Dev opens machines
 * placed by Alex. The test switches Alex's access between public and private, so one join is
 * accepted and the next is refused. It reads the outcome both from the client's snapshot and from
 * the chat messages Dev receives.
 */
package com.zenlenor.dysoncubeproject.client;

import static com.zenlenor.dysoncubeproject.client.Gui.assertShown;
import static com.zenlenor.dysoncubeproject.client.Gui.click;
import static com.zenlenor.dysoncubeproject.client.Gui.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DysonMachineScreenTest {
    @TempDir
    Path world;

    /** D9: using another player's public rail ejector opens the screen with the server's figures; Use Cube, Personal and Browse act on the server. */
    @Test
    void machineScreenShowsTheServersFiguresAndItsButtonsReachTheServer() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player, alex = host.login("Alex");
            String alexCube = alex.getUUID().toString(), devCube = dev.getUUID().toString();
            host.setAccess(alex, SphereAccess.PUBLIC);
            BlockPos ejector = new BlockPos(3, 0, 0), receiver = new BlockPos(-3, 0, 0);
            host.place(alex, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), ejector);
            host.place(alex, DysonRegistry.RAY_RECEIVER_ITEM.get(), receiver);
            // Alex's cube gets 25000 beams and 1500 sails; the screen reads these back, and 1500
            // sails show as 1.50M FE of cube power.
            host.setSphere(alexCube, 25000, 1500);
            host.insertEnergy(ejector, Direction.DOWN, 5000);

            // The use goes to the position above the ejector and still opens the ejector's screen.
            host.useItemOn(dev, ItemStack.EMPTY, ejector.above(), Direction.NORTH);
            assertInstanceOf(DysonMachineScreen.class, Minecraft.getInstance().screen);
            // One tick lets the server's figures reach the open screen before it is drawn and its
            // texts are read.
            host.tick(1);
            assertShown(texts("machine-ejector"), "EM Rail Ejector", "Input", "Launch x1", "Charge: 0 / 120", "Sails: 1500 / 100000",
                    "Beams: 25000 / 25000", "Cube power: 1.50M FE", "Energy: 5.00k / 100.00k FE", "Inventory");
            click("Use Cube");
            // The client's sphere id follows the server's answer to the button, as the chat
            // message confirms.
            assertEquals(alexCube, ClientDysonState.current().sphereId());
            assertEquals("Now using Dyson Cube '" + alexCube + "'.", dev.receivedMessages().getLast());
            click("Personal");
            assertEquals(devCube, ClientDysonState.current().sphereId());
            // The owner closes his Cube: the server refuses the join and the client keeps its sphere.
            host.setAccess(alex, SphereAccess.PRIVATE);
            click("Use Cube");
            assertEquals("You do not have permission to use this Dyson Cube.", dev.receivedMessages().getLast());
            assertEquals(devCube, ClientDysonState.current().sphereId());

            click("Browse");
            host.tick(1);
            assertInstanceOf(DysonSphereBrowserScreen.class, Minecraft.getInstance().screen);
            assertShown(texts("machine-browse"), "Dyson Cube Browser", "Alex", "Dev");

            // A receiver's screen has no input slot and shows the power its Cube consumed instead.
            host.setAccess(alex, SphereAccess.PUBLIC);
            // Alex's cube is public again before the receiver is used, so Dev can open its screen.
            host.useItemOn(dev, ItemStack.EMPTY, receiver, Direction.NORTH);
            host.tick(1);
            assertShown(texts("machine-receiver"), "Ray Receiver", "Consumed last tick: 1.00k FE", "Energy: 3.00k / 100.00k FE");
        }
    }
}
