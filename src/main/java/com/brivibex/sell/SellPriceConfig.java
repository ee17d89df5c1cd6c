/*
 * Creates the server's editable sell-price file on first use by copying the table bundled in the
 * mod's resources, then returns its path.
 */
package com.brivibex.sell;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Materializes the editable server-side sell-price table before datapack reload. */
final class SellPriceConfig {
    private static final String DEFAULT_RESOURCE = "/data/brivibex/sell_prices/default.json";
    private static final Path RELATIVE_PATH = Path.of("brivibex", "sell_prices", "default.json");

    private SellPriceConfig() {}

    /**
     * Resolves to brivibex/sell_prices/default.json under the Fabric config directory.
     */
    static Path ensureExists() throws IOException {
        return ensureExists(FabricLoader.getInstance().getConfigDir().resolve(RELATIVE_PATH));
    }

    static Path ensureExists(Path path) throws IOException {
        // An existing file is returned untouched, so administrator edits persist across restarts.
        if (Files.exists(path)) return path;
        Files.createDirectories(path.getParent());
        try (InputStream defaults = SellPriceConfig.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            // A missing bundled resource is reported as an IOException, so callers handle it
            // together with other file errors.
            if (defaults == null) throw new IOException("Bundled sell price table is missing: " + DEFAULT_RESOURCE);
            Files.copy(defaults, path);
        }
        return path;
    }
}
