// Stand-in for Minecraft's PlayerAdvancements: only what this project calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress current = getOrStartProgress(advancement);
        boolean wasDone = current.isDone();
        if (!current.grantProgress(criterion)) return false;
        if (!wasDone && current.isDone()) {
            // A goal frame is announced as a plain advancement here; Minecraft says the player
            // reached the goal, and also checks the display's announce flag and the game rule.
            String verb = advancement.frame().equals("challenge") ? " has completed the challenge [" : " has made the advancement [";
            Component message = Component.literal(player.getGameProfile().name() + verb + advancement.title() + "]");
            player.server.getPlayerList().getPlayers().forEach(other -> other.sendSystemMessage(message));
        }
        return true;
    }
}
