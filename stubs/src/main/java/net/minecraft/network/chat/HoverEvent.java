// Stand-in for the host's HoverEvent: what hovering a piece of chat text shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
