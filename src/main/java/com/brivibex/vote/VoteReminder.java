/*
 * Broadcasts a configured chat reminder with a clickable /vote command at a fixed interval.
 * register seeds the countdown from the config and hooks tick onto the end of every server tick.
 * Each tick rereads the config, so turning the reminder on or off or editing its message applies
 * at once, while a new interval takes effect only after the next reset.
 */
package com.brivibex.vote;

import com.brivibex.config.BriviBexConfig;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;

public final class VoteReminder {
    /**
     * Counts down only while reminders are enabled; disabling them freezes the value where it is.
     */
    private static int ticksUntilReminder;

    private VoteReminder() {
    }

    public static void register() {
        ticksUntilReminder = BriviBexConfig.get().voteReminderIntervalTicks();
        ServerTickEvents.END_SERVER_TICK.register(VoteReminder::tick);
    }

    private static void tick(MinecraftServer server) {
        BriviBexConfig config = BriviBexConfig.get();
        if (!config.voteReminderEnabled()) {
            return;
        }

        ticksUntilReminder--;
        if (ticksUntilReminder > 0) {
            return;
        }
        // The reset comes before the player check, so an empty server still waits a full interval
        // instead of firing as soon as someone joins.
        ticksUntilReminder = config.voteReminderIntervalTicks();

        if (server.getPlayerList().getPlayerCount() == 0) {
            return;
        }

        Component command = Component.literal("/vote")
            .withStyle(Style.EMPTY
                .withColor(ChatFormatting.GOLD)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.RunCommand("/vote"))
                .withHoverEvent(new HoverEvent.ShowText(Component.translatable("message.brivibex.vote.reminder_hover"))));

        // false sends the reminder to chat rather than to the action bar.
        server.getPlayerList().broadcastSystemMessage(formatReminder(config.voteReminderMessage(), command), false);
    }

    private static Component formatReminder(String template, Component command) {
        String placeholder = "{command}";
        // Only the first {command} is replaced: "Vote with {command} today" becomes "Vote with ",
        // then the link, then " today". Without a placeholder, the link is appended after a space.
        int placeholderIndex = template.indexOf(placeholder);
        if (placeholderIndex < 0) {
            return Component.literal(template + " ").append(command);
        }

        MutableComponent message = Component.literal(template.substring(0, placeholderIndex));
        message.append(command);
        message.append(Component.literal(template.substring(placeholderIndex + placeholder.length())));
        return message;
    }
}
