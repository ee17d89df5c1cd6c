// Stand-in for the host's CommandSource: where the messages of a command source go (a player's
// chat, or the server console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
