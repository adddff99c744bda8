// Stand-in for Minecraft's ClickEvent: only what this project calls.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
