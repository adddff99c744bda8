/*
 * Registers two game-test functions and binds each to a game test; both tests share one
 * environment and one TestData. The sphere-state test builds a DysonSphere and a
 * DysonSphereSavedData outside any world. It checks sail capacity, power generation and
 * extraction, subscriptions and access control, then round-trips the sphere through its JSON
 * codec. registerFunctions hooks the deferred register to the mod bus, and register builds
 * FunctionGameTestInstance objects from the holders' keys. Each check goes through require, which
 * reports a failure with its message.
 */
package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.logistics.LogisticsGameTests;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.zenlenor.dysoncubeproject.world.SphereAccess;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DysonGameTests {
    /**
     * Entries are added to the test-function registry under the dysoncubeproject namespace only
     * after this register is attached to a mod event bus.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS = DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "dysoncubeproject");

    /**
     * Each holder supplies a method reference; register uses only the holder's registry key, so
     * tests find the function by id.
     */
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> SPHERE_STATE = TEST_FUNCTIONS.register("sphere_state", () -> DysonGameTests::testSphereState);
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> LOGISTICS = TEST_FUNCTIONS.register("logistics", () -> LogisticsGameTests::test);

    private DysonGameTests() {}

    /**
     * Must receive the mod event bus so both functions reach the test-function registry, where the
     * test instances look them up by key.
     */
    public static void registerFunctions(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
    }


    public static void register(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_state"),
                new TestEnvironmentDefinition.AllOf()
        );
        // One TestData on the default-namespace empty structure, with no rotation, is shared by
        // both tests.
        var data = new TestData<>(
                environment,
                Identifier.withDefaultNamespace("empty"),
                20,
                0,
                true,
                Rotation.NONE
        );

        // Test ids reuse the function ids, so each test and its function carry the same name.
        event.registerTest(Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_state"), new FunctionGameTestInstance(SPHERE_STATE.getKey(), data));
        event.registerTest(Identifier.fromNamespaceAndPath("dysoncubeproject", "logistics"), new FunctionGameTestInstance(LOGISTICS.getKey(), data));
    }

    private static void testSphereState(GameTestHelper helper) {
        // Config values are read at run time, so every expectation below follows whatever
        // configuration is loaded.
        var ratio = DysonConfig.BEAM_TO_SOLAR_PANEL_RATIO.get();
        var powerPerPanel = DysonConfig.POWER_PER_SAIL.get();
        var sphere = new DysonSphere();

        require(helper, sphere.addBeams(2) == 2, "Two support beams must be accepted");
        // The ratio is widened to long so that ratio * 2 cannot overflow int, then clamped by
        // Integer.MAX_VALUE and MAX_SOLAR_PANELS; for example, ratio 100 with a max of 1000 gives
        // 200.
        int expectedMaxPanels = (int) Math.min(DysonConfig.MAX_SOLAR_PANELS.get(), Math.min(Integer.MAX_VALUE, (long) ratio * 2));
        require(helper, sphere.maxSolarPanels() == expectedMaxPanels, "Beam-to-sail capacity must use the configured ratio");
        // The sphere starts empty, so asking for Integer.MAX_VALUE sails must return exactly the
        // capacity.
        require(helper, sphere.addSolarPanels(Integer.MAX_VALUE) == sphere.maxSolarPanels(), "Sails must clamp to the supported capacity");
        require(helper, sphere.addSolarPanels(1) == 0, "A full Cube must reject extra sails");

        // The expectation is computed before generation; for example, 200 sails at 50 each give
        // 10000, and a product past the long range saturates.
        long expectedStored = saturatedProduct(sphere.solarPanels(), powerPerPanel);
        sphere.generatePower();
        require(helper, sphere.storedPower() == expectedStored, "Generation must use 64-bit sail power");

        // Asks for half the stored power, but at least 1, so extraction is attempted even when
        // nothing is stored. The two checks that follow are implications: with no stored power,
        // nothing may come out, and with stored power, something must.
        long extracted = sphere.extractPower(Math.max(1L, expectedStored / 2L));
        require(helper, extracted == 0 || expectedStored > 0, "An unpowered Cube must not extract energy");
        require(helper, expectedStored == 0 || extracted > 0, "A powered Cube must allow extraction");
        require(helper, sphere.lastConsumedPower() == extracted, "Extraction must update consumption telemetry");

        // After a partial extraction, a second generation must bring storage back to exactly the
        // first total rather than add on top of it.
        sphere.generatePower();
        require(helper, sphere.storedPower() == expectedStored, "Generation must refill only to its safe capacity");
        require(helper, sphere.lastConsumedPower() == 0, "A generation tick must reset consumption telemetry");

        // Zero beams means zero capacity, so the installed sails must drop to 0.
        sphere.setBeams(0);
        require(helper, sphere.solarPanels() == 0, "Reducing support beams must clamp installed sails");
        require(helper, sphere.addBeams(-1) == 0, "Negative additions must be rejected");


        DysonSphereSavedData savedData = new DysonSphereSavedData();
        UUID playerId = UUID.randomUUID();
        // With no subscription, the reported sphere id is the player's UUID string.
        require(helper, savedData.subscribedSphere(playerId).equals(playerId.toString()), "Players must default to their personal Cube");
        savedData.subscribe(playerId, " shared ");
        require(helper, savedData.subscribedSphere(playerId).equals("shared"), "Shared Cube subscriptions must be trimmed and retained");
        require(helper, savedData.spheres().containsKey("shared"), "Subscribing must create the shared Cube state");
        // The "-" token unsubscribes and falls back to the personal id.
        savedData.subscribe(playerId, "-");
        require(helper, savedData.subscribedSphere(playerId).equals(playerId.toString()), "Unsubscribing must restore the personal Cube");

        UUID ownerId = UUID.randomUUID();
        UUID requesterId = UUID.randomUUID();
        UUID invitedId = UUID.randomUUID();
        String ownedSphereId = ownerId.toString();
        // The owned sphere's id is the owner's UUID string, matching the personal default id.
        DysonSphere ownedSphere = savedData.ensurePersonalSphere(ownerId, "Owner");
        require(helper, ownedSphere.isOwner(ownerId), "A personal Cube must be owned by its player");
        require(helper, ownedSphere.access() == SphereAccess.PRIVATE, "Personal Cubes must default to private");
        // Each following step relies on the access mode set before it: the join is refused while
        // private, then semi-public allows a request and its acceptance, then an invitation is
        // made and accepted.
        require(helper, !savedData.joinSphere(requesterId, "Requester", ownedSphereId), "Another player must not join a private Cube");
        require(helper, savedData.setAccess(ownerId, ownedSphereId, SphereAccess.SEMI_PUBLIC), "An owner must be able to make a Cube semi-public");
        require(helper, savedData.requestJoin(requesterId, ownedSphereId), "A player must be able to request access to a semi-public Cube");
        require(helper, savedData.acceptRequest(ownerId, ownedSphereId, requesterId), "The owner must be able to accept a pending request");
        require(helper, savedData.subscribedSphere(requesterId).equals(ownedSphereId), "Accepting a request must switch the requester to the Cube");
        require(helper, savedData.invite(ownerId, ownedSphereId, invitedId), "The owner must be able to invite another player");
        require(helper, savedData.acceptInvitation(invitedId, "Invitee", ownedSphereId), "An invited player must be able to accept and use the Cube");
        require(helper, ownedSphere.canUse(invitedId), "Accepted invitees must be Cube members");

        UUID publicUserId = UUID.randomUUID();
        // Public access lets anyone join. Switching back to private must then drop every non-owner
        // member and reset their subscriptions to their personal spheres.
        require(helper, savedData.setAccess(ownerId, ownedSphereId, SphereAccess.PUBLIC), "An owner must be able to make a Cube public");
        require(helper, savedData.joinSphere(publicUserId, "Public user", ownedSphereId), "Any player must be able to join a public Cube");
        require(helper, savedData.setAccess(ownerId, ownedSphereId, SphereAccess.PRIVATE), "An owner must be able to return a Cube to private");
        require(helper, !ownedSphere.canUse(requesterId) && !ownedSphere.canUse(invitedId), "Returning to private must remove non-owner members");
        require(helper, savedData.subscribedSphere(requesterId).equals(requesterId.toString()), "Returning to private must eject subscribed non-owners");

        // Encoding to a JSON string and parsing it back exercises a full text round trip, not only
        // the in-memory JsonElement.
        String encoded = DysonSphere.CODEC.encodeStart(JsonOps.INSTANCE, ownedSphere)
                .getOrThrow(error -> new IllegalStateException("Could not encode Cube: " + error))
                .toString();
        DysonSphere decoded = DysonSphere.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(encoded))
                .getOrThrow(error -> new IllegalStateException("Could not decode Cube: " + error));
        require(helper, decoded.isOwner(ownerId) && decoded.access() == SphereAccess.PRIVATE,
                "Cube owner and access mode must survive persistence");

        // Marks the test passed once every check has run.
        helper.succeed();
    }

    private static void require(GameTestHelper helper, boolean condition, String message) {
        // A false condition reports the message through the helper; a true one does nothing.
        if (!condition) helper.fail(message);
    }

    /**
     * Non-positive inputs give 0. Overflow is detected by division before multiplying; for
     * example, with right = 4 any left above Long.MAX_VALUE / 4 returns Long.MAX_VALUE instead of
     * wrapping.
     */
    private static long saturatedProduct(long left, long right) {
        if (left <= 0 || right <= 0) return 0L;
        if (left > Long.MAX_VALUE / right) return Long.MAX_VALUE;
        return left * right;
    }
}
