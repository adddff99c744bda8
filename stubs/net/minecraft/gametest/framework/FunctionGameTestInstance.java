// Stand-in for Minecraft's FunctionGameTestInstance: only what this project calls.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class FunctionGameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;
    private final TestData<Holder<TestEnvironmentDefinition<?>>> data;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function, TestData<Holder<TestEnvironmentDefinition<?>>> data) {
        this.function = function;
        this.data = data;
    }

    public TestData<Holder<TestEnvironmentDefinition<?>>> data() { return data; }

    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> test = BuiltInRegistries.TEST_FUNCTION.getValue(function);
        if (test == null) throw new IllegalStateException("No test function " + function.identifier());
        test.accept(helper);
    }
}
