/*
 * Exercises the logistics controller end to end in one game test: a standalone energy-port budget
 * check runs first, then two controllers, two railguns and a receiver are placed and linked, and
 * one controller is driven through remote association, routing filters, item and power
 * distribution, persistence, cube rebinding and removal. Each stage reuses state left by the
 * earlier ones (buffered items, masks, stored energy, the remote's association), so the order of
 * steps matters. A failing check throws out of the method, and the finally block clears every
 * placed position before the test can succeed.
 */
package com.zenlenor.dysoncubeproject.logistics;

import com.zenlenor.dysoncubeproject.DysonComponents;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.AbstractDysonControllerBlock;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
import com.zenlenor.dysoncubeproject.item.DysonRemoteItem;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class LogisticsGameTests {

    /**
     * Expects the helper to supply a level whose data storage and registries are live, because the
     * saved-data singletons and item tags are read directly.
     */
    public static void test(GameTestHelper helper) {
        energyTransactions(helper);
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.CREATIVE);
        // Gives the test a sphere id the mock player may use, so initialization and later access
        // checks have an owner to compare against.
        String sphere = DysonSphereSavedData.get(level).usableSphereId(player.getUUID(), "Logistics test");
        BlockPos origin = helper.absolutePos(new BlockPos(2, 2, 2));
        // The first two positions hold controllers, the next two railguns and the last a ray
        // receiver; the four-block gaps leave room for the multiblock parts probed later.
        BlockPos[] positions = {origin, origin.offset(0, 0, 4), origin.offset(4, 0, 0), origin.offset(8, 0, 0),
                origin.offset(4, 0, 5)};
        try {
            level.setBlockAndUpdate(positions[0], DysonRegistry.CONTROLLER.get().defaultBlockState());
            level.setBlockAndUpdate(positions[1], DysonRegistry.CONTROLLER.get().defaultBlockState());
            var controller = (LogisticsControllerBlockEntity) level.getBlockEntity(positions[0]);
            var other = (LogisticsControllerBlockEntity) level.getBlockEntity(positions[1]);
            controller.initialize(sphere);
            other.initialize(sphere);
            check(helper, !controller.redistributeCollectedPower(), "Receiver redistribution must default to disabled");
            check(helper, controller.getBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE),
                    "Controller must be harvestable with a pickaxe");

            // Index 4 becomes the receiver and indices 2 and 3 railguns; setPlacedBy is called by
            // hand because setBlockAndUpdate alone does not run placement logic with a placer.
            for (int i = 2; i < positions.length; i++) {
                var block = (AbstractDysonControllerBlock) (i == 4 ? DysonRegistry.RAY_RECEIVER.get() : DysonRegistry.EM_RAIL_EJECTOR.get());
                level.setBlockAndUpdate(positions[i], block.defaultBlockState());
                block.setPlacedBy(level, positions[i], block.defaultBlockState(), player, ItemStack.EMPTY);
            }
            var first = (EMRailEjectorBlockEntity) level.getBlockEntity(positions[2]);
            var second = (EMRailEjectorBlockEntity) level.getBlockEntity(positions[3]);
            var receiver = (RayReceiverBlockEntity) level.getBlockEntity(positions[4]);
            controller.link(player, first);
            // The repeated link of the same railgun checks that linking is idempotent, so three
            // links are expected rather than four.
            controller.link(player, first);
            controller.link(player, second);
            controller.link(player, receiver);
            check(helper, controller.links().size() == 3, "Idempotent link must have exactly two railguns and one receiver");
            // The first railgun already belongs to the first controller's network, so the second
            // controller must end up with no links.
            other.link(player, first);
            check(helper, other.links().isEmpty(), "Second network must not steal a machine");

            Player outsider = helper.makeMockPlayer(GameType.CREATIVE);
            check(helper, !controller.canUse(outsider), "Private Cube access must protect logistics");
            var remote = new ItemStack(DysonRegistry.REMOTE.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, remote);
            // Sneaking while using the remote on a controller is the gesture that associates it;
            // the later uses on machine positions rely on that association.
            player.setShiftKeyDown(true);
            useRemote(player, positions[0]);
            check(helper, DysonRemoteItem.associated(player, remote, false) == controller,
                    "Remote must store the stable Controller association");
            // Positions above and beside the first railgun are other parts of its multiblock; the
            // link count staying at three shows they resolve to the already linked master.
            useRemote(player, first.getBlockPos().above());
            useRemote(player, first.getBlockPos().offset(1, 0, 0));
            check(helper, controller.links().size() == 3,
                    "Different multiblock parts must resolve to one master");
            // Reassociating with the second controller must not carry the first network's machines
            // along; the remote is then pointed back at the first controller for the menu checks.
            useRemote(player, positions[1]);
            check(helper, DysonRemoteItem.associated(player, remote, false) == other
                    && controller.links().size() == 3, "Remote reassociation cannot move the old network's machines");
            useRemote(player, positions[0]);
            // Constructed with the remote flag set, which the check expects to produce a menu
            // without item slots whose validity depends on the remote.
            var remoteMenu = new LogisticsMenu(7, player.getInventory(), controller, true);
            check(helper, remoteMenu.slots.isEmpty() && remoteMenu.stillValid(player),
                    "Remote menu must have no physical slots and must validate its remote");
            check(helper, !remoteMenu.clickMenuButton(outsider, 0), "Unauthorized menu action must be rejected");

            // Real data components against the routing category filters.
            ItemStack beam = new ItemStack(DysonRegistry.BEAM_PACKAGE.get());
            ItemStack sails = new ItemStack(DysonRegistry.SOLAR_SAIL_PACKAGE.get());
            check(helper, beam.is(RoutingCategory.BEAM) && sails.is(RoutingCategory.SOLAR_SAILS),
                    "Both package tags must be loaded");
            // The package items carry their payload as data components, 4 beams and 8 sails by
            // default, which canRoute combines with the tags.
            check(helper, DysonComponents.beams(beam) == 4 && DysonComponents.solarSails(sails) == 8,
                    "Existing package quantities must be retained");
            check(helper, !RoutingCategory.canRoute(beam, 0)
                    && RoutingCategory.canRoute(beam, RoutingCategory.BEAMS), "None and beam-only filters");
            // Adding sails to a beam package makes the required mask BEAMS | SAILS = 3, so a
            // BEAMS-only filter (2) fails and DEFAULT (3) passes.
            ItemStack mixed = beam.copy();
            mixed.set(DysonComponents.SOLAR_SAIL.get(), 8);
            check(helper, !RoutingCategory.canRoute(mixed, RoutingCategory.BEAMS)
                    && RoutingCategory.canRoute(mixed, RoutingCategory.DEFAULT), "Mixed payload requires both permissions");
            // With the beam component stripped the stack still has the beam tag but no sphere
            // payload, so canRoute refuses it under any filter.
            ItemStack tagOnly = beam.copy();
            tagOnly.remove(DysonComponents.BEAM.get());
            check(helper, !RoutingCategory.canRoute(tagOnly, RoutingCategory.DEFAULT),
                    "A routing tag cannot invent launch payload values");
            check(helper, level.registryAccess().lookupOrThrow(Registries.ITEM).get(RoutingCategory.SATELLITE)
                    .orElseThrow().size() == 0, "Satellite tag is reserved and empty");

            // Ten beam packages in controller slot 0; one tick is expected to hand one to each
            // railgun and leave eight.
            controller.input.set(0, ItemResource.of(beam), 10);
            tick(controller);
            check(helper, first.input().getAmountAsInt(0) == 1 && second.input().getAmountAsInt(0) == 1
                    && controller.input.getAmountAsInt(0) == 8, "Round robin must preserve items and serve both railguns");
            // A full first inventory must not stop the second railgun.
            first.input().set(0, ItemResource.of(beam), 64);
            int beforeSecond = second.input().getAmountAsInt(0);
            tick(controller);
            check(helper, second.input().getAmountAsInt(0) == beforeSecond + 1,
                    "A full destination cannot block the other railgun");
            // The transferred stack must keep its package components.
            check(helper, DysonComponents.beams(second.input().getResource(0).toStack(1)) == 4,
                    "Transfer must retain package components");

            // A target whose first slot rejects an item must not poison a later compatible slot.
            second.input().set(0, ItemResource.of(sails), 1);
            controller.input.set(1, ItemResource.of(sails), 3);
            tick(controller);
            check(helper, second.input().getAmountAsInt(0) == 2,
                    "A later compatible buffer slot must remain routable");

            // Routing switches persist and block independently.
            var saved = LogisticsSavedData.get(level);
            var firstLink = saved.at(first.getBlockPos());
            saved.put(new LogisticsSavedData.Link(firstLink.network(), firstLink.pos(), firstLink.machine(),
                    true, 0));
            // Buttons 0 and 1 are pressed before reading value 10, which is expected to report
            // BEAMS for the selection; button 21 is then expected to set BEAMS on the first
            // railgun.
            remoteMenu.clickMenuButton(player, 0);
            remoteMenu.clickMenuButton(player, 1);
            check(helper, remoteMenu.value(10) == RoutingCategory.BEAMS,
                    "Multi-selection must report mixed beam permissions");
            remoteMenu.clickMenuButton(player, 21);
            check(helper, saved.at(first.getBlockPos()).mask() == RoutingCategory.BEAMS,
                    "Mixed checkbox click must enable category on all selected railguns");
            // Button 20 is expected to set the SATELLITES bit, which persists in the mask even
            // though canRoute never routes satellite-tagged items.
            remoteMenu.clickMenuButton(player, 20);
            check(helper, (saved.at(first.getBlockPos()).mask() & RoutingCategory.SATELLITES) != 0,
                    "Reserved satellite setting must persist");
            // Clearing every railgun mask to 0 makes the next tick a pure retention check: nothing
            // may leave the controller.
            for (var link : controller.links()) {
                if (link.railgun()) saved.put(new LogisticsSavedData.Link(link.network(), link.pos(),
                        link.machine(), true, 0));
            }
            int remaining = controller.input.getAmountAsInt(0);
            tick(controller);
            check(helper, controller.input.getAmountAsInt(0) == remaining,
                    "No selected categories must retain all items");

            // Capacity-limited distribution and preservation of the directional/device boundaries.
            try (Transaction tx = Transaction.openRoot()) {
                controller.energyPort(Direction.UP).insert(20_000, tx);
                tx.commit();
            }
            long imported = controller.suppliedEnergy();
            tick(controller);
            // Conservation is checked as a sum: whatever the railguns received plus what the
            // controller still holds must equal the import.
            check(helper, first.energy().getAmountAsLong() + second.energy().getAmountAsLong()
                    + controller.suppliedEnergy() == imported, "Railgun power distribution must conserve real FE");
            // The receiver's stored energy is set by rewriting its serialized "power" tag and
            // reloading it, so the test starts from a known 10 000 FE.
            var receiverTag = receiver.saveCustomOnly(level.registryAccess());
            var power = new CompoundTag();
            power.putInt("energy", 10_000);
            receiverTag.put("power", power);
            receiver.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), receiverTag));
            check(helper, receiver.energy().getAmountAsLong() == 10_000L, "Receiver test must initialize real serialized energy");
            tick(controller);
            // After one tick the receiver's loss must appear exactly in the controller's collected
            // energy.
            check(helper, receiver.energy().getAmountAsLong() + controller.collectedEnergy() == 10_000L,
                    "Receiver collection must debit its storage");
            // Within one uncommitted transaction, DOWN must refuse insertion and UP must refuse
            // extraction, each returning 0.
            try (Transaction tx = Transaction.openRoot()) {
                check(helper, controller.energyPort(Direction.DOWN).insert(100, tx) == 0
                        && controller.energyPort(Direction.UP).extract(100, tx) == 0,
                        "Physical circuits must be directional");
            }
            long collectionBefore = controller.collectedEnergy();
            // The extract is left uncommitted, so closing the transaction must restore the
            // collected energy read just before.
            try (Transaction tx = Transaction.openRoot()) {
                controller.energyPort(Direction.DOWN).extract(50, tx);
                // No commit: the simulation must roll back.
            }
            check(helper, controller.collectedEnergy() == collectionBefore,
                    "An aborted output simulation must preserve FE");
            long railEnergyBefore = first.energy().getAmountAsLong() + second.energy().getAmountAsLong();
            // Button 32 is expected to switch redistribution on; the following tick must move
            // collected FE into the railguns while the three-way sum stays equal to the earlier
            // totals.
            check(helper, remoteMenu.clickMenuButton(player, 32)
                    && controller.redistributeCollectedPower(),
                    "Menu must enable receiver redistribution");
            tick(controller);
            check(helper, first.energy().getAmountAsLong() + second.energy().getAmountAsLong() > railEnergyBefore
                    && first.energy().getAmountAsLong() + second.energy().getAmountAsLong()
                    + controller.collectedEnergy() == railEnergyBefore + collectionBefore,
                    "Redistribution must debit real collection FE exactly once");
            // An outsider pressing the same button must be refused and must not turn the setting
            // back off.
            check(helper, !remoteMenu.clickMenuButton(outsider, 32)
                    && controller.redistributeCollectedPower(),
                    "Unauthorized player cannot toggle power routing");

            // Save/load the complete Controller and its items/energy/network identity.
            var savedTag = controller.saveCustomOnly(level.registryAccess());
            var restored = new LogisticsControllerBlockEntity(positions[0], controller.getBlockState());
            restored.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), savedTag));
            check(helper, restored.redistributeCollectedPower(),
                    "Power redistribution option must survive persistence");
            check(helper, restored.networkId().equals(controller.networkId())
                    && restored.input.getAmountAsInt(0) == remaining
                    && restored.collectedEnergy() == controller.collectedEnergy(),
                    "Controller identity, items and energy must survive serialization");
            // Codec round trip of a saved link.
            var link = controller.links().getFirst();
            var decoded = LogisticsSavedData.Link.CODEC.parse(JsonOps.INSTANCE,
                    LogisticsSavedData.Link.CODEC.encodeStart(JsonOps.INSTANCE, link).getOrThrow()).getOrThrow();
            check(helper, decoded.equals(link), "Link identity and masks must round trip");

            // Browser binding: explicit identity binding, authorization and atomic batch replacement.
            var cubes = DysonSphereSavedData.get(level);
            // The target cube id includes the player's UUID so it is distinct from the test's own
            // sphere; claiming it and adding 2 beams gives progress that must stay put.
            String targetId = "logistics-target-" + player.getUUID();
            var target = cubes.getOrCreate(targetId);
            target.claimOwner(player.getUUID(), "Logistics test");
            target.addBeams(2);
            long oldBeams = cubes.getOrCreate(sphere).beams();
            // A network id that does not match the controller must fail the bind and leave the
            // controller's sphere unchanged.
            check(helper, !remoteMenu.bindCube(player, "forged-network", targetId)
                    && controller.sphereId().equals(sphere), "Network identity must be checked for browser actions");
            check(helper, !controller.bindNetworkToCube(outsider, targetId), "Bulk binding requires existing access");
            // A single unloaded member proves the complete batch is refused before any BlockEntity is loaded or mutated.
            BlockPos unloaded = new BlockPos(29_900_000, 64, 29_900_000);
            check(helper, !level.hasChunkAt(unloaded), "Unloaded binding test must start outside loaded chunks");
            saved.put(new LogisticsSavedData.Link(controller.networkId(), unloaded.asLong(),
                    "unloaded-test", true, RoutingCategory.DEFAULT));
            // The whole bind must fail, every loaded member must keep the original sphere, and the
            // far chunk must still be unloaded afterwards.
            check(helper, !controller.bindNetworkToCube(player, targetId)
                    && first.sphereId().equals(sphere) && second.sphereId().equals(sphere)
                    && controller.sphereId().equals(sphere) && !level.hasChunkAt(unloaded),
                    "Unloaded member must reject the entire batch without loading its chunk");
            // With the unloaded member gone, the same bind through the menu must succeed for all
            // four machines.
            saved.remove(unloaded.asLong());
            check(helper, remoteMenu.bindCube(player, controller.networkId(), targetId),
                    "Authorized browser action must bind the whole network");
            check(helper, controller.sphereId().equals(targetId)
                    && first.sphereId().equals(targetId) && second.sphereId().equals(targetId)
                    && receiver.sphereId().equals(targetId), "Every linked machine must use the selected Cube");
            // Rebinding only changes which cube the machines point to; the target keeps its 2
            // beams and the old sphere keeps its earlier count.
            check(helper, target.beams() == 2 && cubes.getOrCreate(sphere).beams() == oldBeams,
                    "Rebinding must never move or copy existing Cube progress");
            check(helper, !remoteMenu.stillValid(player), "Menus for the old Cube must be invalidated");

            // Controller removal releases the whole network and drops its buffered items once.
            String oldId = controller.networkId();
            // Totals every controller slot before removal so the dropped item entities can be
            // compared against it.
            int itemsToDrop = 0;
            for (int slot = 0; slot < LogisticsControllerBlockEntity.SLOTS; slot++) {
                itemsToDrop += controller.input.getAmountAsInt(slot);
            }
            level.destroyBlock(positions[0], false);
            // Calling setRemoved after destroyBlock repeats the removal path, which must not drop
            // the buffer a second time.
            controller.setRemoved();
            // Counts item entities inside the controller's block box, inflated slightly to include
            // items resting on its edges.
            int dropped = level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(positions[0]).inflate(0.1)).stream().mapToInt(entity -> entity.getItem().getCount()).sum();
            check(helper, dropped == itemsToDrop,
                    "Repeated removal callback must drop buffer contents exactly once");
            check(helper, !remoteMenu.stillValid(player),
                    "Removed Controller must invalidate an open remote menu");
            check(helper, saved.links(oldId).isEmpty(), "Controller removal must release its entire network");
            // A new controller at the same position must get a new network id, and the remote's
            // stored association must no longer resolve to it.
            level.setBlockAndUpdate(positions[0], DysonRegistry.CONTROLLER.get().defaultBlockState());
            check(helper, !((LogisticsControllerBlockEntity) level.getBlockEntity(positions[0]))
                    .networkId().equals(oldId), "Replacement must have a new identity");
            check(helper, DysonRemoteItem.associated(player, remote, false) == null,
                    "Old remote must not resolve a replacement at the same position");
        } finally {
            // Drops are disabled so cleanup leaves no item entities behind, and it runs even when
            // a check has thrown.
            for (BlockPos pos : positions) level.destroyBlock(pos, false);
        }
        helper.succeed();
    }

    /**
     * Runs the controller's static server tick once by hand so each distribution step happens at a
     * known point in the test.
     */
    private static void tick(LogisticsControllerBlockEntity controller) {
        LogisticsControllerBlockEntity.serverTick(controller.getLevel(), controller.getBlockPos(),
                controller.getBlockState(), controller);
    }

    /**
     * Builds a hit on the upward face at the block's center, enough for the remote's useOn to
     * resolve the clicked position.
     */
    private static void useRemote(Player player, BlockPos pos) {
        DysonRegistry.REMOTE.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    /**
     * The port is given a per-tick allowance of 100 from its fourth argument, a tick clock held in
     * an array so the test can advance it, and a meter that adds committed amounts to counted.
     */
    private static void energyTransactions(GameTestHelper helper) {
        var storage = new SimpleEnergyHandler(Integer.MAX_VALUE);
        long[] clock = {0};
        long[] counted = {0};
        var port = new TickEnergyPort(storage, true, () -> clock[0], () -> 100, amount -> counted[0] += amount);
        // Left uncommitted, this insert must roll back both the stored energy and the meter.
        try (Transaction tx = Transaction.openRoot()) {
            port.insert(80, tx);
        }
        check(helper, storage.getAmountAsLong() == 0 && counted[0] == 0, "Simulation must roll back buffer and budget");
        try (Transaction tx = Transaction.openRoot()) {
            check(helper, port.insert(80, tx) == 80, "Simulation must not spend allowance");
            tx.commit();
        }
        try (Transaction tx = Transaction.openRoot()) {
            // The first committed insert used 80 of the 100 allowance, so this one is clamped to
            // the remaining 20.
            check(helper, port.insert(80, tx) == 20, "Shared per-tick budget must clamp subsequent callers");
            tx.commit();
        }
        check(helper, counted[0] == 100 && storage.getAmountAsLong() == 100, "Only committed FE are metered");
        // Advancing the clock starts a new tick, which must give the full 100 again.
        clock[0]++;
        try (Transaction tx = Transaction.openRoot()) {
            check(helper, port.insert(100, tx) == 100, "Budget resets on next tick");
            tx.commit();
        }
    }

    /**
     * Wraps the message as a literal component; assertTrue throws when the condition is false,
     * ending the test.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        helper.assertTrue(condition, Component.literal(message));
    }

    private LogisticsGameTests() {
    }
}
