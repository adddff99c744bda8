// Stand-in for Minecraft's ProblemReporter: only what this project calls.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
