// Stand-in for Minecraft's StringTag: only what this project calls.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public byte getId() {
        return 8;
    }
}
