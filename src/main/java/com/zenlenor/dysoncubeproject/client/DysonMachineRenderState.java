/*
 * Plain mutable fields carrying per-frame block entity render values: aim angles, partial tick,
 * game-time stamps and a progress count.
 */
package com.zenlenor.dysoncubeproject.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public final class DysonMachineRenderState extends BlockEntityRenderState {
    public float yaw;
    public float pitch;
    public float facingYaw;
    public float partialTick;
    public long gameTime;
    public long workStartedAt;
    public long lastExecution;
    public int progress;
}
