package com.brivibex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import standin.Host;

/** The host example every test runs the mod in: started once per test JVM, in a fresh world folder. */
public final class TestHost {
    private static final Path GAME_DIR = Path.of("target", "test-world");
    private static Host host;

    private TestHost() {
    }

    public static synchronized Host host() {
        if (host == null) {
            try {
                if (Files.exists(GAME_DIR)) {
                    try (Stream<Path> files = Files.walk(GAME_DIR)) {
                        files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                    }
                }
                // The vote reminder comes every minute (1200 ticks) in the test world.
                Files.createDirectories(GAME_DIR.resolve("config"));
                Files.writeString(GAME_DIR.resolve("config").resolve("brivibex.json"), "{\"voteReminderIntervalMinutes\": 1}");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            host = Host.start(GAME_DIR, true);
        }
        return host;
    }
}
