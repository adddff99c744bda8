// Stand-in for NeoForge FML's IModBusEvent: only what this project calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
