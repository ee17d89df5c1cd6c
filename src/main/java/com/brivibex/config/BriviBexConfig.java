/*
 * Holds the mod's settings, read once from brivibex.json in the Fabric config directory using
 * Gson. get() loads the file on first use. The accessors replace blank strings with defaults and
 * keep the reminder interval at least one minute. When the file is absent, load writes one with
 * the defaults. When the vote URL is blank, load repairs the field and rewrites the file. When any
 * read or parse error occurs, load returns defaults in memory and leaves the file alone.
 */
package com.brivibex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class BriviBexConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String DEFAULT_VOTE_URL_TEMPLATE = "https://craftlist.org/brivibex?nickname={player}";

	/**
	 * Stays null until initialize or the first get call.
	 */
	private static BriviBexConfig INSTANCE;

	/**
	 * Gson builds the object through the no-arg constructor, so these initializers are the
	 * defaults for any key missing from the file.
	 */
	private String voteUrlTemplate = DEFAULT_VOTE_URL_TEMPLATE;
	private boolean voteReminderEnabled = true;
	private int voteReminderIntervalMinutes = 120;
	private String voteReminderMessage = "Použij {command} pro hlasování a získej odměny.";

	private BriviBexConfig() {
	}

	public static void initialize() {
		INSTANCE = load();
	}

	public static BriviBexConfig get() {
		if (INSTANCE == null) {
			initialize();
		}

		return INSTANCE;
	}

	public String voteUrlTemplate() {
		return voteUrlTemplate == null || voteUrlTemplate.isBlank()
				? DEFAULT_VOTE_URL_TEMPLATE
				: voteUrlTemplate;
	}

	public boolean voteReminderEnabled() {
		return voteReminderEnabled;
	}

	/**
	 * Converts minutes to server ticks at 20 per second. The default of 120 gives 120 × 60 × 20 =
	 * 144000. Zero or negative values become 1 minute, which is 1200 ticks.
	 */
	public int voteReminderIntervalTicks() {
		int minutes = Math.max(1, voteReminderIntervalMinutes);
		return minutes * 60 * 20;
	}

	public String voteReminderMessage() {
		return voteReminderMessage == null || voteReminderMessage.isBlank()
				? "Použij {command} pro hlasování a získej odměny."
				: voteReminderMessage;
	}

	private static BriviBexConfig load() {
		Path path = FabricLoader.getInstance().getConfigDir().resolve("brivibex.json");

		try {
			// On first run the defaults are written out so the file can be edited.
			if (Files.notExists(path)) {
				BriviBexConfig config = new BriviBexConfig();
				config.save(path);
				return config;
			}

			try (Reader reader = Files.newBufferedReader(path)) {
				BriviBexConfig config = GSON.fromJson(reader, BriviBexConfig.class);
				// An empty file makes fromJson return null, and the defaults are used instead.
				if (config == null) {
					config = new BriviBexConfig();
				}

				if (config.voteUrlTemplate == null || config.voteUrlTemplate.isBlank()) {
					config.voteUrlTemplate = DEFAULT_VOTE_URL_TEMPLATE;
					config.save(path);
				}

				return config;
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("Failed to load BriviBex config, using defaults: " + e.getMessage());
			return new BriviBexConfig();
		}
	}

	private void save(Path path) throws IOException {
		// Creates the config directory if it does not exist yet, so the first write cannot fail
		// for that reason.
		Files.createDirectories(path.getParent());
		try (Writer writer = Files.newBufferedWriter(path)) {
			GSON.toJson(this, writer);
		}
	}
}
