// Stand-in for NeoForge's RegisterRenderPipelinesEvent: only what this project calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    public static final Map<Identifier, RenderPipeline> PIPELINES = new LinkedHashMap<>();

    public void registerPipeline(RenderPipeline pipeline) {
        if (PIPELINES.putIfAbsent(pipeline.location(), pipeline) != null) throw new IllegalStateException("Duplicate pipeline " + pipeline.location());
    }
}
