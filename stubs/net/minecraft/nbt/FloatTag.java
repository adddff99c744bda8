// Stand-in for Minecraft's FloatTag: only what this project calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    public byte getId() {
        return 5;
    }
}
