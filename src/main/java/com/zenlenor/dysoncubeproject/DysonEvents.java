/*
 * Drives the sphere simulation from the server overworld tick. Each tick every sphere generates
 * power and the saved data is marked dirty. Every 20 game ticks all online players are synced, and
 * every 200 game ticks milestone advancements are granted. On login a player's personal sphere is
 * ensured before their first sync.
 */
package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class DysonEvents {
    private DysonEvents() {}

    public static void onLevelTick(LevelTickEvent.Pre event) {
        // Limiting this to the overworld makes power generate once per server tick rather than
        // once per loaded dimension.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.dimension().equals(Level.OVERWORLD)) return;
        final DysonSphereSavedData data = DysonSphereSavedData.get(level);
        if (data == null || data.spheres().isEmpty()) return;
        data.spheres().values().forEach(DysonSphere::generatePower);
        data.setDirty();
        // At the normal 20 ticks per second, this syncs about once a second and grants
        // advancements about every ten seconds.
        if (level.getGameTime() % 20L == 0L)
            level.getServer().getPlayerList().getPlayers().forEach(player -> DysonNetwork.syncPlayer(player, data));
        if (level.getGameTime() % 200L == 0L) publishAdvancements(level, data);
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        final DysonSphereSavedData data = DysonSphereSavedData.get(player.level());
        if (data != null) {
            // Runs before syncPlayer so the sync reflects any sphere it creates.
            data.ensurePersonalSphere(player.getUUID(), player.getName().getString());
            DysonNetwork.syncPlayer(player, data);
        }
    }

    private static void publishAdvancements(ServerLevel level, DysonSphereSavedData data) {
        final int[] milestones = {5, 15, 25, 50, 75, 100};
        level.getServer().getPlayerList().getPlayers().forEach(player -> {
            // Uses the sphere the player currently draws from; if that id has no entry, the player
            // is skipped.
            final String sphereId = data.usableSphereId(player.getUUID(), player.getName().getString());
            final DysonSphere sphere = data.spheres().get(sphereId);
            if (sphere == null) return;
            // Example: a progress of 0.3 gives 30, which reaches milestones 5, 15 and 25, so
            // main/em_railejector_controller/5, /15 and /25 are granted.
            final double percentage = sphere.progress() * 100.0;
            for (int milestone : milestones) {
                if (percentage < milestone) continue;
                final AdvancementHolder advancement = level.getServer().getAdvancements().get(Identifier.fromNamespaceAndPath(
                        DysonCubeProject.MOD_ID, "main/em_railejector_controller/" + milestone));
                // An advancement that is absent from the loaded data is skipped.
                if (advancement == null) continue;
                final AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
                // Awarding every remaining criterion completes the advancement; finished ones are
                // left alone so nothing is awarded twice.
                if (!progress.isDone())
                    progress.getRemainingCriteria().forEach(criterion -> player.getAdvancements().award(advancement, criterion));
            }
        });
    }
}
