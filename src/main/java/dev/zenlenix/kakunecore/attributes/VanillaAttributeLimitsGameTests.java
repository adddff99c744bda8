/*
 * Game test checking that the raised max-health bound is in effect. The test body is registered as
 * a test function through a deferred register on the mod bus. A separate game-test registration
 * event builds an environment and test data and links a test instance to that function by its key,
 * so both registrations are needed for the test to run. The body checks clamping on the attribute
 * itself, then sets a zombie to 5000 health and copies it into a fresh zombie to check that the
 * value survives.
 */
package dev.zenlenix.kakunecore.attributes;

import static dev.zenlenix.kakunecore.KakuneCore.MOD_ID;

import dev.zenlenix.kakunecore.config.KakuneCoreConfig;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VanillaAttributeLimitsGameTests {
    /**
     * Test functions are registry entries, and the key of the holder below is what the test
     * instance refers to.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, MOD_ID);
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> MAX_HEALTH_CAP =
            TEST_FUNCTIONS.register("max_health_cap", () -> VanillaAttributeLimitsGameTests::testMaxHealthCap);

    private VanillaAttributeLimitsGameTests() {}

    public static void registerFunctions(final IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
    }

    /**
     * The environment is an empty AllOf, so it adds no setup of its own. The test uses the vanilla
     * empty structure with a 20-tick limit and no setup ticks, and it is marked required and
     * unrotated.
     */
    public static void register(final RegisterGameTestsEvent event) {
        final Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath(MOD_ID, "attributes"),
                new TestEnvironmentDefinition.AllOf());
        final TestData<Holder<TestEnvironmentDefinition<?>>> data =
                new TestData<>(environment, Identifier.withDefaultNamespace("empty"), 20, 0, true, Rotation.NONE);
        event.registerTest(
                Identifier.fromNamespaceAndPath(MOD_ID, "max_health_cap"),
                new FunctionGameTestInstance(MAX_HEALTH_CAP.getKey(), data));
    }

    private static void testMaxHealthCap(final GameTestHelper helper) {
        if (!(Attributes.MAX_HEALTH.value() instanceof RangedAttribute attribute)) {
            helper.fail("minecraft:max_health is not a RangedAttribute");
            return;
        }

        final double configuredCap = KakuneCoreConfig.MAX_HEALTH_CAP.getAsDouble();
        // sanitizeValue clamps into the attribute's range, so 1025 and 5000 only come back
        // unchanged once the bound exceeds the vanilla 1024.
        require(helper, attribute.sanitizeValue(20.0) == 20.0, "20 HP must remain valid");
        require(helper, attribute.sanitizeValue(1024.0) == 1024.0, "1024 HP must remain valid");
        require(helper, attribute.sanitizeValue(1025.0) == 1025.0, "1025 HP must be valid");
        require(helper, attribute.sanitizeValue(5000.0) == 5000.0, "5000 HP must be valid");
        require(helper, attribute.sanitizeValue(configuredCap) == configuredCap,
                "The configured max-health cap must be valid");
        require(helper, attribute.sanitizeValue(attribute.getMaxValue() + 10000.0) == attribute.getMaxValue(),
                "Values above the active maximum must clamp to it");

        final Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel(), null);
        require(helper, zombie != null, "Zombie creation must succeed");
        // Raising the bound must leave default entity stats alone, so the zombie still reads 20.
        require(helper, zombie.getAttributeValue(Attributes.MAX_HEALTH) == 20.0,
                "Zombie base health must remain 20 HP");

        final AttributeInstance maxHealth = zombie.getAttribute(Attributes.MAX_HEALTH);
        require(helper, maxHealth != null, "Zombie must have the max-health attribute");
        // The base value is raised first because setHealth clamps to the current max health; in
        // the other order the zombie would stay at 20.
        maxHealth.setBaseValue(5000.0);
        zombie.setHealth(5000.0F);

        final Zombie restoredZombie = EntityType.ZOMBIE.create(helper.getLevel(), null);
        require(helper, restoredZombie != null, "Restored zombie creation must succeed");
        restoredZombie.restoreFrom(zombie);
        require(helper, restoredZombie.getAttributeBaseValue(Attributes.MAX_HEALTH) == 5000.0,
                "A 5000 HP max-health value must survive entity serialization");
        require(helper, restoredZombie.getHealth() == 5000.0F,
                "Current health above 1024 must survive entity serialization");

        helper.succeed();
    }

    /**
     * Relies on helper.fail throwing to end the test, so later steps, such as dereferencing the
     * zombie, do not run after a failed check.
     */
    private static void require(
            final GameTestHelper helper, final boolean condition, final String message) {
        if (!condition) helper.fail(message);
    }
}
