// Stand-in for Minecraft's game test runner and /test runall: runs every registered test over the overworld, one after another, on server ticks.
package net.minecraft.gametest.framework;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public final class GameTestRunner {
    public static final Map<Identifier, FunctionGameTestInstance> TESTS = new LinkedHashMap<>();
    private static final BlockPos ORIGIN = new BlockPos(0, 100, 0);
    private static volatile Run current;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("test").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("runall").executes(context -> start(context.getSource()))));
    }

    public static int start(CommandSourceStack source) {
        if (current != null) {
            source.sendFailure(Component.literal("Game tests are already running"));
            return 0;
        }
        current = new Run(source, new ArrayList<>(TESTS.entrySet()).iterator());
        source.sendSuccess(() -> Component.literal("Running " + TESTS.size() + " tests..."), false);
        return TESTS.size();
    }

    public static boolean isRunning() { return current != null; }

    public static void tick(MinecraftServer server) {
        if (current != null && current.source.getServer() == server) current.tick();
    }

    private static final class Run {
        final CommandSourceStack source;
        final Iterator<Map.Entry<Identifier, FunctionGameTestInstance>> tests;
        int passed;
        int failed;
        Map.Entry<Identifier, FunctionGameTestInstance> test;
        GameTestHelper helper;

        Run(CommandSourceStack source, Iterator<Map.Entry<Identifier, FunctionGameTestInstance>> tests) {
            this.source = source;
            this.tests = tests;
        }

        void tick() {
            if (helper == null) {
                if (!tests.hasNext()) {
                    String summary = passed + " passed, " + failed + " failed";
                    current = null;
                    source.sendSuccess(() -> Component.literal(summary), false);
                    return;
                }
                test = tests.next();
                // Every test gets a new helper at the same fixed overworld origin, and no
                // structure is placed. The test's environment, rotation and required flag go
                // unused. Minecraft places each test's structure and runs tests in batches, not
                // one at a time like this.
                helper = new GameTestHelper(source.getServer().overworld(), ORIGIN);
                helper.tick = -test.getValue().data().setupTicks();
            }
            TestData<?> data = test.getValue().data();
            try {
                if (helper.tick == 0) test.getValue().run(helper);
                helper.runTasks();
                if (helper.succeeded) finish(null);
                else if (++helper.tick > data.maxTicks()) finish("Didn't succeed or fail within " + data.maxTicks() + " ticks");
            } catch (Throwable e) {
                finish(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        void finish(String failure) {
            String line = (failure == null ? "PASS " : "FAIL ") + test.getKey() + (failure == null ? " (" + helper.tick + " ticks)" : ": " + failure);
            if (failure == null) {
                passed++;
                source.sendSuccess(() -> Component.literal(line), false);
            } else {
                failed++;
                source.sendFailure(Component.literal(line));
            }
            helper = null;
        }
    }
}
