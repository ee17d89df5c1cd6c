/*
 * Registers `/vote` for every player; it sends that player a gold, underlined chat link that opens
 * the configured vote URL. voteUrl fills the config template with the URL-encoded player name.
 * sendVoteLink then checks that the result parses as a URI before styling the link. Non-player
 * senders and templates that cannot be parsed get a failure message and a return value of 0.
 */
package com.brivibex.command;

import com.brivibex.config.BriviBexConfig;
import com.mojang.brigadier.CommandDispatcher;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

public final class VoteCommand {
	private VoteCommand() {
	}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("vote")
				.executes(context -> sendVoteLink(context.getSource()))
		);
	}

	private static int sendVoteLink(CommandSourceStack source) {
		// Console and command block sources are rejected, because the link needs a player name and
		// a player to receive it.
		if (!source.isPlayer()) {
			source.sendFailure(Component.translatable("command.brivibex.vote.player_only"));
			return 0;
		}

		ServerPlayer player = source.getPlayer();

		if (player == null) {
			source.sendFailure(Component.translatable("command.brivibex.vote.player_only"));
			return 0;
		}

		String url = voteUrl(player.getGameProfile().name());
		// URI.create throws IllegalArgumentException for a malformed template, such as one
		// containing raw spaces, and this is reported as an invalid URL instead of failing the
		// command.
		try {
			URI uri = URI.create(url);
			Component link = Component.translatable("command.brivibex.vote.link")
					.withStyle(Style.EMPTY
							.withColor(ChatFormatting.GOLD)
							.withUnderlined(true)
							.withClickEvent(new ClickEvent.OpenUrl(uri))
							.withHoverEvent(new HoverEvent.ShowText(Component.translatable("command.brivibex.vote.hover")))
					);
			// The link goes straight to the player as a system message, so it is not echoed to
			// operators the way sendSuccess feedback is.
			player.sendSystemMessage(Component.translatable("command.brivibex.vote.message", link));
			return 1;
		} catch (IllegalArgumentException e) {
			source.sendFailure(Component.translatable("command.brivibex.vote.invalid_url"));
			return 0;
		}
	}

	private static String voteUrl(String playerName) {
		// Form encoding turns a space into "+" and escapes other reserved characters; a plain name
		// such as "Steve_1" is unchanged.
		String encodedName = URLEncoder.encode(playerName, StandardCharsets.UTF_8);
		// All three placeholders get the same encoded name. A template with none of them produces
		// the same URL for every player.
		return BriviBexConfig.get().voteUrlTemplate()
				.replace("{player}", encodedName)
				.replace("{username}", encodedName)
				.replace("{nickname}", encodedName);
	}
}
