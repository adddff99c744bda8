// Stand-in for Minecraft's LevelReader: only what this project calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
