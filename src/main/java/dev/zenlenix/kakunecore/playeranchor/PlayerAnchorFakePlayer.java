/*
 * A NeoForge FakePlayer subtype that marks the fake players spawned for player anchors and adds no
 * behaviour of its own.
 */
package dev.zenlenix.kakunecore.playeranchor;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class PlayerAnchorFakePlayer extends FakePlayer {
    public PlayerAnchorFakePlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }
}
