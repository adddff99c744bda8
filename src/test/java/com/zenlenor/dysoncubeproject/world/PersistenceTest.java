package com.zenlenor.dysoncubeproject.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.logistics.LogisticsSavedData;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D13: spheres, subscriptions, logistics links and machine contents persist with the world; the legacy file migrates once. */
class PersistenceTest {
    @TempDir
    Path world;

    /** D13: an old world is migrated, played, saved on stop and loaded again with everything in place. */
    @Test
    void worldKeepsSpheresLinksAndMachinesAcrossARestart() throws Exception {
        // An old world (pre-namespace file): the public sphere "old" with 7 beams, to which Dev (the launcher's
        // offline UUID) is subscribed.
        UUID dev = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes());
        CompoundTag old = new CompoundTag(), spheres = new CompoundTag(), subscriptions = new CompoundTag(), data = new CompoundTag(), root = new CompoundTag();
        old.putInt("beams", 7);
        old.putString("ownerName", "Alice");
        old.putString("access", "public");
        spheres.put("old", old);
        subscriptions.putString(dev.toString(), "old");
        data.put("spheres", spheres);
        data.put("subscribedPlayers", subscriptions);
        root.put("data", data);
        NbtIo.writeCompressed(root, world.resolve("data/dyson_sphere_progress.dat"));

        BlockPos controllerPos = new BlockPos(0, 0, -3), ejectorPos = new BlockPos(3, 0, 0);
        ItemStack remote;
        List<Object> before;
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            ServerPlayer player = host.player;
            remote = new ItemStack(DysonRegistry.REMOTE.get());
            // The migrated subscription decides the sphere new machines are bound to.
            assertEquals(List.of("Beams for Cube 'old' is now 8"), host.command(player, 4, "/dysoncubeproject add beams old 1"));
            host.place(player, DysonRegistry.CONTROLLER_ITEM.get(), controllerPos);
            host.place(player, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), ejectorPos);
            player.setShiftKeyDown(true);
            host.useItemOn(player, remote, controllerPos, Direction.UP);
            host.useItemOn(player, remote, ejectorPos, Direction.UP);
            player.setShiftKeyDown(false);
            host.useItemOn(player, ItemStack.EMPTY, controllerPos, Direction.UP);
            player.getInventory().setItem(0, new ItemStack(DysonRegistry.BEAM_PACKAGE.get(), 5));
            player.containerMenu.quickMoveStack(player, 45);
            // The redistribution button, as the server receives the click.
            player.containerMenu.clickMenuButton(player, 32);
            host.insertEnergy(controllerPos, Direction.UP, 25_000);
            host.tick(3);
            before = state(host);
            assertEquals(List.of("old", "old", 3, 10_000L, 2, 0L, true, 1, 0), before.subList(1, before.size()));
        }

        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            // The saved data wins: 8 beams, though the legacy file (7 beams) is still kept as a backup.
            var spheresNow = DysonSphereSavedData.get(host.player.level());
            assertEquals(List.of(8, "old"), List.of(spheresNow.spheres().get("old").beams(), spheresNow.subscribedSphere(dev)));
            assertTrue(Files.isRegularFile(world.resolve("data/dyson_sphere_progress.dat")));
            assertEquals(before, state(host));
            // The remote still finds its controller, and routing carries on where it stopped.
            host.useItem(host.player, remote);
            assertTrue(((LogisticsMenu) host.player.containerMenu).remote);
            host.tick(1);
            var ejector = (EMRailEjectorBlockEntity) host.player.level().getBlockEntity(ejectorPos);
            assertEquals(4, ejector.input().getAmountAsInt(0));
        }
    }

    /** Network id, spheres, buffer, energy and link state of the controller and the ejector at their fixed places. */
    private static List<Object> state(TestHost host) {
        var level = host.player.level();
        var controller = (LogisticsControllerBlockEntity) level.getBlockEntity(new BlockPos(0, 0, -3));
        var ejector = (EMRailEjectorBlockEntity) level.getBlockEntity(new BlockPos(3, 0, 0));
        var links = LogisticsSavedData.get(level).links(controller.networkId());
        return List.of(controller.networkId(), controller.sphereId(), ejector.sphereId(), ejector.input().getAmountAsInt(0),
                ejector.energy().getAmountAsLong(), controller.input.getAmountAsInt(0), controller.suppliedEnergy(), controller.redistributeCollectedPower(), links.size(), controller.state(links.getFirst()));
    }
}
