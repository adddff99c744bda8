// Stand-in for Minecraft's TestEnvironmentDefinition: only what this project calls.
package net.minecraft.gametest.framework;

public interface TestEnvironmentDefinition<T> {
    record AllOf(TestEnvironmentDefinition<?>... definitions) implements TestEnvironmentDefinition<Object> {}
}
