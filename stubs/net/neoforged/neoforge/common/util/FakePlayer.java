// Stand-in for NeoForge's FakePlayer: only what this project calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }

    @Override
    public boolean isFakePlayer() {
        return true;
    }

    @Override
    protected void tell(String text) {
    }

    @Override
    public void tick() {
    }
}
