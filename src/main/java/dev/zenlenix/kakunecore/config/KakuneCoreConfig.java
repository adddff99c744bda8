/*
 * Declares the server config values in one static block and builds the spec that the mod
 * registers. The max-health cap sits at the top level, and the anchor limits are nested under a
 * playerAnchor section.
 */
package dev.zenlenix.kakunecore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side configuration for Kakune Core.
 */
public final class KakuneCoreConfig {
    private KakuneCoreConfig() {}

    /** Default replacement for vanilla {@code minecraft:max_health}'s 1024 maximum. */
    public static final double DEFAULT_MAX_HEALTH_CAP = 50_000.0D;

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue MAX_HEALTH_CAP;

    public static final ModConfigSpec.BooleanValue PLAYER_ANCHOR_ENABLED;
    public static final ModConfigSpec.IntValue MAX_PLAYER_ANCHORS_PER_DIMENSION;
    public static final ModConfigSpec.IntValue MAX_PLAYER_ANCHORS_PER_OWNER;
    public static final ModConfigSpec.IntValue MAX_MANAGED_CHUNKS_PER_ANCHOR;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The lower bound equals the vanilla maximum, so the configured cap can never ask for less
        // than 1024. worldRestart marks a change as needing a restart, since the attribute is only
        // written when the config loads.
        MAX_HEALTH_CAP = builder
                .comment(
                        "Maximum allowed value of the vanilla minecraft:max_health attribute.",
                        "Vanilla default is 1024.",
                        "This does not change the health of entities by itself; it only increases",
                        "the highest max-health value that entities are allowed to have.",
                        "Requires a game/server restart to apply safely.")
                .worldRestart()
                .defineInRange(
                        "maxHealthCap",
                        DEFAULT_MAX_HEALTH_CAP,
                        1024.0D,
                        1.0E8D);
        // Values defined between push and pop are keyed inside this section, for example
        // playerAnchor.enabled, and pop returns to the top level.
        builder.push("playerAnchor");
        PLAYER_ANCHOR_ENABLED = builder
                .comment("Whether placed Player Anchors may create local fake-player presence.")
                .define("enabled", true);
        MAX_PLAYER_ANCHORS_PER_DIMENSION = builder
                .comment("Maximum simultaneously active Player Anchors in one dimension.")
                .defineInRange("maxAnchorsPerDimension", 16, 0, 1024);
        MAX_PLAYER_ANCHORS_PER_OWNER = builder
                .comment("Maximum simultaneously active Player Anchors belonging to one owner in one dimension.")
                .defineInRange("maxAnchorsPerOwner", 8, 0, 1024);
        // 81 is the upper bound because a 9x9 grid holds 81 chunks.
        MAX_MANAGED_CHUNKS_PER_ANCHOR = builder
                .comment("Maximum chunks that one Player Anchor may manage in its 9x9 grid.")
                .defineInRange("maxManagedChunksPerAnchor", 25, 1, 81);
        builder.pop();

        SPEC = builder.build();
    }
}
