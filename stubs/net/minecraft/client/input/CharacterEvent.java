// Stand-in for Minecraft's CharacterEvent: only what this project calls.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
