// Stand-in for NeoForge's RegisterGameTestsEvent: only what this project calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private static final ResourceKey<Registry<TestEnvironmentDefinition<?>>> ENVIRONMENTS = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_environment"));

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        // Only wraps the environment in a holder without registering it, unlike NeoForge, which
        // registers it.
        return new Holder.Reference<>(ResourceKey.create(ENVIRONMENTS, id), definition);
    }

    public void registerTest(Identifier id, FunctionGameTestInstance test) { GameTestRunner.TESTS.put(id, test); }
}
