/*
 * Drives the Ray Receiver as a player would: Dev places a logistics controller and then the
 * receiver on top of it, and Dev's sphere is given beams and panels so that it stores power each
 * tick. The first test follows power from the sphere through the receiver into the controller,
 * along with the aiming, the sound and the status text. The second covers placement, the buffer,
 * rain and roof, the single output face and breaking. space() lists the 54 positions of the 3x6x3
 * footprint above and around POS.
 */
package com.zenlenor.dysoncubeproject.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.nio.file.Path;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D8: the Ray Receiver placed over a logistics controller and fed by its placer's sphere. */
class RayReceiverTest {
    /**
     * At y = 1 there is room for the logistics controller at y = 0 directly below.
     */
    static final BlockPos POS = new BlockPos(3, 1, 0);
    @TempDir Path world;

    /** D8: under clear sky the receiver draws the sphere's stored power and pushes it into the handler below, aiming and humming. */
    @Test
    void receiverPassesSpherePowerToTheBlockBelow() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerLevel level = host.server.overworld();
            String id = host.player.getUUID().toString();
            // 20 panels store 20 × 1,000 = 20,000 FE each tick.
            host.setSphere(id, 10, 20);
            level.setDayTime(1000);
            // The controller goes down first so that the receiver has a sink below it from the
            // start.
            LogisticsControllerBlockEntity controller = host.place(host.player, DysonRegistry.CONTROLLER_ITEM.get(), POS.below());
            RayReceiverBlockEntity receiver = host.place(host.player, DysonRegistry.RAY_RECEIVER_ITEM.get(), POS);
            DysonSphere sphere = DysonSphereSavedData.get(level).spheres().get(id);
            assertEquals(id, receiver.sphereId());

            host.tick(20);
            // The receiver moves 1,000 FE a tick: 20 ticks give 20,000.
            assertEquals(20 * 1000, controller.suppliedEnergy());
            // The sphere's store holds one tick's output of 20,000, minus the 1,000 drawn on that
            // tick.
            assertEquals(20 * 1000 - 1000, sphere.storedPower());
            host.player.setShiftKeyDown(true);
            host.useItemOn(host.player, ItemStack.EMPTY, POS, Direction.NORTH);
            // The receiver's own buffer reads 0 because everything it draws goes straight to the
            // controller.
            assertEquals("Cube " + id + ": 20 sails, 10 beams, 19000 FE stored. Energy 0 / 100000 FE", host.player.receivedMessages().getLast());

            host.tick(320);
            // Unlike the ejector, the receiver's pitch equals the sun angle itself.
            assertEquals(level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, POS), receiver.currentPitch(), 0.001F);
            // Over 340 ticks the hum plays exactly once at POS.
            assertEquals(1, level.playedSounds().stream().filter(s -> s.sound() == DysonRegistry.RAY.get() && s.pos().equals(POS)).count());
        }
    }

    /** D8: placement needs the 3x6x3 space; without a sink the buffer fills, rain or a roof stop the draw; only the bottom face gives power out; breaking clears every part. */
    @Test
    void receiverRules() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerLevel level = host.server.overworld();
            String id = host.player.getUUID().toString();
            host.setSphere(id, 10, 20);
            ItemStack item = new ItemStack(DysonRegistry.RAY_RECEIVER_ITEM.get());
            // The top corner of the six-high footprint; an obstacle there makes placement fail.
            level.setBlockAndUpdate(POS.offset(1, 5, 1), Blocks.IRON_BLOCK.defaultBlockState());
            assertEquals(InteractionResult.FAIL, host.useItemOn(host.player, item, POS, Direction.UP));
            level.removeBlock(POS.offset(1, 5, 1), false);
            host.useItemOn(host.player, item, POS, Direction.UP);
            var receiver = (RayReceiverBlockEntity) level.getBlockEntity(POS);
            // Of the 54 footprint positions, 17 become structure blocks.
            assertEquals(17, space().filter(p -> level.getBlockState(p).is(DysonRegistry.MULTIBLOCK_STRUCTURE.get())).count());

            host.tick(10);
            // With nothing below, ten ticks at 1,000 FE fill the buffer to 10,000.
            assertEquals(10_000, receiver.energy().getAmountAsLong());
            level.setWeatherParameters(0, 6000, true, false);
            host.tick(10);
            level.setWeatherParameters(6000, 0, false, false);
            level.setBlockAndUpdate(POS.above(7), Blocks.IRON_BLOCK.defaultBlockState());
            host.tick(10);
            // The buffer has not grown through ten rainy and ten roofed ticks.
            assertEquals(10_000, receiver.energy().getAmountAsLong());

            // Only the bottom face exposes energy.
            assertNull(level.getCapability(Capabilities.Energy.BLOCK, POS, Direction.UP));
            var port = level.getCapability(Capabilities.Energy.BLOCK, POS, Direction.DOWN);
            try (Transaction tx = Transaction.openRoot()) {
                // The port refuses input and gives back only 1,000 of the 5,000 asked; the
                // transaction is never committed, so closing it rolls both back.
                assertEquals(0, port.insert(500, tx));
                assertEquals(1000, port.extract(5000, tx));
            }

            // Breaking the receiver block itself clears all 54 positions and drops the receiver
            // item.
            host.player.gameMode.destroyBlock(POS);
            assertTrue(space().allMatch(p -> level.getBlockState(p).isAir()));
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(3)).stream().anyMatch(e -> e.getItem().is(DysonRegistry.RAY_RECEIVER_ITEM.get())));
        }
    }

    static Stream<BlockPos> space() {
        // 54 = 3 × 3 × 6, with dy = i / 9 running from 0 to 5.
        return IntStream.range(0, 54).mapToObj(i -> POS.offset(i % 3 - 1, i / 9, i / 3 % 3 - 1));
    }
}
