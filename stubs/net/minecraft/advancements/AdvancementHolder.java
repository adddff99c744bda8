// Stand-in for Minecraft's AdvancementHolder: only what this project calls.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, List<String> criteria, String title, String frame) {
}
