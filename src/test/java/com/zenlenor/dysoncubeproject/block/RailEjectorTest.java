/*
 * Drives the EM Rail Ejector as a player would: Dev places it at POS, TestHost's capability
 * helpers feed items and energy through its bottom port, and the test ticks and then reads the
 * block entity and the placer's sphere. space() lists the 27 positions of the ejector's 3x3x3
 * footprint, and progressAfter ticks before reading the cycle progress. The first test follows the
 * launch cycles, costs, aiming and status text; the second covers placement, ports, the conditions
 * that stop work and breaking.
 */
package com.zenlenor.dysoncubeproject.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.nio.file.Path;
import java.util.List;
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

/** D7: the EM Rail Ejector placed, fed through its ports and ticked as a player would use it. */
class RailEjectorTest {
    /**
     * The footprint spans x 2 to 4, y 0 to 2 and z -1 to 1 around this controller position.
     */
    static final BlockPos POS = new BlockPos(3, 0, 0);
    @TempDir Path world;

    /** D7: a placed ejector launches beam and sail packages into its placer's sphere, ramping its batches at an energy cost. */
    @Test
    void ejectorLaunchesComponentsIntoThePlacersSphere() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerLevel level = host.server.overworld();
            // Day time 1000 puts the sun up; at night the ejector makes no progress, as the second
            // test shows.
            level.setDayTime(1000);
            assertEquals(InteractionResult.SUCCESS, host.useItemOn(host.player, new ItemStack(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()), POS, Direction.UP));
            EMRailEjectorBlockEntity ejector = (EMRailEjectorBlockEntity) level.getBlockEntity(POS);
            // The ejector binds to its placer's personal sphere, keyed by the placer's UUID.
            assertEquals(host.player.getUUID().toString(), ejector.sphereId());
            assertEquals(2, host.insertItems(POS, Direction.DOWN, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 2)));
            assertEquals(100_000, host.insertEnergy(POS, Direction.DOWN, 100_000));

            // One 120-tick cycle: the sphere reaches 4 beams, the batch size is 2 and no energy
            // has been spent yet.
            host.tick(120);
            DysonSphere sphere = DysonSphereSavedData.get(level).spheres().get(ejector.sphereId());
            assertEquals(4, sphere.beams());
            assertEquals(2, ejector.rampupAmount());
            assertEquals(100_000, ejector.energy().getAmountAsLong());
            assertTrue(level.playedSounds().stream().anyMatch(s -> s.sound() == DysonRegistry.RAILGUN.get() && s.pos().equals(POS)));
            host.tick(150);
            assertEquals(8, sphere.beams());
            // The second cycle drains 120 × 2 × 2 × 10 = 4,800 FE, leaving the 95,200 shown in the
            // status line.
            assertEquals(100_000 - 120 * 2 * 2 * 10, ejector.energy().getAmountAsLong());
            // After that cycle the batch size drops back to 1.
            assertEquals(1, ejector.rampupAmount());

            assertEquals(1, host.insertItems(POS, Direction.DOWN, new ItemStack(DysonRegistry.SOLAR_SAIL_PACKAGE.get())));
            host.tick(150);
            assertEquals(8, sphere.solarPanels());
            // The pitch is 360 degrees minus the sun angle at POS, and the yaw is 180.
            assertEquals(360F - level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, POS), ejector.currentPitch(), 0.001F);
            assertEquals(180F, ejector.currentYaw());

            // Sneaking with an empty hand on the ejector prints its status line instead of using
            // it.
            host.player.setShiftKeyDown(true);
            host.useItemOn(host.player, ItemStack.EMPTY, POS, Direction.NORTH);
            assertEquals("Cube " + ejector.sphereId() + ": 8 sails, 8 beams. Energy 95200 / 100000 FE, progress 0 / 120, batch 1", host.player.receivedMessages().getLast());
        }
    }

    /** D7 rules: placement needs the free 3x3x3 space, the ports open only below, sky, sphere caps and energy hold the work back; breaking a part breaks it all. */
    @Test
    void placementPortsWorkConditionsAndBreaking() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerLevel level = host.server.overworld();
            ItemStack item = new ItemStack(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get());
            // This position lies inside the footprint (index 20 in space(): dx 1, dy 2, dz -1), so
            // placement fails and POS stays air.
            level.setBlockAndUpdate(POS.offset(1, 2, -1), Blocks.IRON_BLOCK.defaultBlockState());
            assertEquals(InteractionResult.FAIL, host.useItemOn(host.player, item, POS, Direction.UP));
            assertTrue(level.getBlockState(POS).isAir());
            level.removeBlock(POS.offset(1, 2, -1), false);
            host.useItemOn(host.player, item, POS, Direction.UP);
            EMRailEjectorBlockEntity ejector = (EMRailEjectorBlockEntity) level.getBlockEntity(POS);
            // Of the 27 footprint positions, 10 become structure blocks.
            assertEquals(10, space().filter(p -> level.getBlockState(p).is(DysonRegistry.MULTIBLOCK_STRUCTURE.get())).count());

            // Item and energy ports open only on bottom faces of the structure, with one
            // exception: the ejector's energy is also exposed on the east face of the block above
            // the controller.
            assertNull(level.getCapability(Capabilities.Item.BLOCK, POS, Direction.UP));
            assertNull(level.getCapability(Capabilities.Energy.BLOCK, POS, Direction.NORTH));
            assertSame(ejector.energy(), level.getCapability(Capabilities.Energy.BLOCK, POS.above(), Direction.EAST));
            assertNull(level.getCapability(Capabilities.Energy.BLOCK, POS.above(2), Direction.DOWN));
            assertNull(level.getCapability(Capabilities.Energy.BLOCK, POS.offset(1, 0, 0), Direction.DOWN));
            // Items other than the beam and sail packages are refused.
            assertEquals(0, host.insertItems(POS, Direction.DOWN, new ItemStack(DysonRegistry.REMOTE.get())));

            // Sails find no room in a sphere without beams.
            assertEquals(1, host.insertItems(POS, Direction.DOWN, new ItemStack(DysonRegistry.SOLAR_SAIL_PACKAGE.get())));
            // 130 ticks, more than one cycle, still leave progress at 0 while only a sail waits
            // and the sphere has no beams.
            assertEquals(0, progressAfter(host, ejector, 130));
            // The sail is pulled out so that the beams can go in alone; without the commit,
            // closing the transaction would roll the extraction back.
            try (Transaction tx = Transaction.openRoot()) {
                assertEquals(1, ejector.input().extract(0, ejector.input().getResource(0), 1, tx));
                tx.commit();
            }
            assertEquals(2, host.insertItems(POS, Direction.DOWN, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 2)));
            // Progress counts one per tick, even though no energy was inserted in this test.
            assertEquals(10, progressAfter(host, ejector, 10));
            level.setWeatherParameters(0, 6000, true, false);
            // One rainy tick puts progress back to 0 rather than pausing it.
            assertEquals(0, progressAfter(host, ejector, 1));
            level.setWeatherParameters(6000, 0, false, false);
            // 18000 is night, with the sun below the horizon.
            level.setDayTime(18000);
            assertEquals(0, progressAfter(host, ejector, 10));
            level.setDayTime(1000);
            // A block five above the controller cuts off the sky.
            level.setBlockAndUpdate(POS.above(5), Blocks.IRON_BLOCK.defaultBlockState());
            assertEquals(0, progressAfter(host, ejector, 10));
            level.removeBlock(POS.above(5), false);

            // Without energy the second batch of two falls back to one item a cycle.
            host.tick(120);
            DysonSphere sphere = DysonSphereSavedData.get(level).spheres().get(ejector.sphereId());
            assertEquals(4, sphere.beams());
            assertEquals(2, ejector.rampupAmount());
            host.tick(31);
            // 31 ticks into the second cycle, with no energy, the batch size has fallen to 1.
            assertEquals(1, ejector.rampupAmount());
            host.tick(120);
            assertEquals(8, sphere.beams());

            // Breaking any structure block breaks the controller, which drops itself and its contents.
            host.insertItems(POS, Direction.DOWN, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 3));
            // Destroying the top middle structure block takes down the whole footprint.
            host.player.gameMode.destroyBlock(POS.above(2));
            assertTrue(space().allMatch(p -> level.getBlockState(p).isAir()));
            List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(3)).stream().map(ItemEntity::getItem).toList();
            // Exactly two stacks drop: the ejector item and the three packages it held.
            assertEquals(2, drops.size());
            assertTrue(drops.stream().anyMatch(s -> s.is(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()) && s.getCount() == 1));
            assertTrue(drops.stream().anyMatch(s -> s.is(DysonRegistry.BEAM_PACKAGE.get()) && s.getCount() == 3));
        }
    }

    /**
     * Index i maps to dx = i % 3 - 1, dz = i / 3 % 3 - 1 and dy = i / 9; for example i = 20 gives
     * (1, 2, -1).
     */
    static Stream<BlockPos> space() {
        return IntStream.range(0, 27).mapToObj(i -> POS.offset(i % 3 - 1, i / 9, i / 3 % 3 - 1));
    }

    /**
     * Ticks first, then returns the ejector's progress within its 120-tick cycle.
     */
    static int progressAfter(TestHost host, EMRailEjectorBlockEntity ejector, int ticks) {
        host.tick(ticks);
        return ejector.progress();
    }
}
