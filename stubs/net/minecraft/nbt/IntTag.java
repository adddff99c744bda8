// Stand-in for Minecraft's IntTag: only what this project calls.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public byte getId() {
        return 3;
    }
}
