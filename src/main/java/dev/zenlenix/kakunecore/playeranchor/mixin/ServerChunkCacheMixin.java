/*
 * At the head of ServerChunkCache.addEntity and removeEntity, cancels the call when the entity is
 * a PlayerAnchorFakePlayer, so such entities are neither added to nor removed from the cache's
 * entity tracking. Both hooks match the same type, so adding and removing are skipped together.
 */
package dev.zenlenix.kakunecore.playeranchor.mixin;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorFakePlayer;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * PlayerAnchorFakePlayer を ServerChunkCache のエンティティ追跡 (addEntity / removeEntity) から除外する。
 */
@Mixin(ServerChunkCache.class)
public abstract class ServerChunkCacheMixin {

    @Inject(method = "addEntity", at = @At("HEAD"), cancellable = true)
    private void kakunecore$skipAnchorTracking(Entity entity, CallbackInfo ci) {
        // Subclasses of PlayerAnchorFakePlayer match this check as well; every other entity falls
        // through to the original method.
        if (entity instanceof PlayerAnchorFakePlayer) {
            ci.cancel();
        }
    }

    @Inject(method = "removeEntity", at = @At("HEAD"), cancellable = true)
    private void kakunecore$skipAnchorUntracking(Entity entity, CallbackInfo ci) {
        if (entity instanceof PlayerAnchorFakePlayer) {
            ci.cancel();
        }
    }
}
