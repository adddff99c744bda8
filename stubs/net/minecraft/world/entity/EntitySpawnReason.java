// Stand-in for Minecraft's EntitySpawnReason: only what this project calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
}
