// Stand-in for NeoForge's SubmitCustomGeometryEvent: only what this project calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final SubmitNodeCollector submitNodeCollector;
    private final PoseStack poseStack;

    public SubmitCustomGeometryEvent(SubmitNodeCollector submitNodeCollector, PoseStack poseStack) {
        this.submitNodeCollector = submitNodeCollector;
        this.poseStack = poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() { return submitNodeCollector; }

    public PoseStack getPoseStack() { return poseStack; }
}
