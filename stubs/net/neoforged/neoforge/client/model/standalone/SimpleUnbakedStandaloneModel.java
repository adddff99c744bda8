// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: only what this project calls.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

public record SimpleUnbakedStandaloneModel<T>(Supplier<T> baker) {
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(() -> new BlockStateModelPart(model));
    }

    public T bake() { return baker.get(); }
}
