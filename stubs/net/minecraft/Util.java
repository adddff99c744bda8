// Stand-in for Minecraft's Util: only what this project calls.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Util {
    private static final Executor NON_CRITICAL_IO_POOL = Executors.newCachedThreadPool(Thread.ofPlatform().daemon().name("Download-", 0).factory());

    private Util() {}

    public static Executor nonCriticalIoPool() { return NON_CRITICAL_IO_POOL; }
}
