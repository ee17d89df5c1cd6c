/*
 * Turns map pixel colours into biome identifiers using a JSON palette bundled on the classpath.
 * getOrLoadMapping reads and parses the resource under a class lock and caches the result in a
 * volatile field; a missing, unreadable or empty file yields null, is not cached, and is retried
 * on the next call. parseMappingJson accepts either an object keyed by biome id or an array of
 * objects, sending each pair through addEntry, which validates the id and hex colour and fills
 * both an exact-match map and an ordered entry list. resolveBiomeId tries an exact RGB match
 * first, then the nearest palette colour by squared RGB distance.
 */
package com.brivibex.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Loads and resolves the map color to biome palette mapping.
 */
public final class BiomeColorMapping {
    private static final String MAPPING_RESOURCE_PATH = "assets/brivibex/biome_mapping.json";
    /**
     * Returned when no mapping is loaded or the mapping has no entries.
     */
    private static final Identifier FALLBACK_BIOME_ID = Identifier.fromNamespaceAndPath("minecraft", "plains");

    /**
     * Volatile so the unlocked first read in getOrLoadMapping sees a fully published Mapping; it
     * stays null after any failed load.
     */
    private static volatile Mapping mapping;

    private BiomeColorMapping() {
    }

    public static Identifier resolveBiomeId(int argb) {
        Mapping loaded = getOrLoadMapping();
        if (loaded == null) {
            return FALLBACK_BIOME_ID;
        }

        return resolveBiomeId(argb, loaded);
    }

    public static ResourceKey<Biome> resolveBiomeKey(int argb) {
        return ResourceKey.create(Registries.BIOME, resolveBiomeId(argb));
    }

    public static int displayColorForBiomeId(Identifier biomeId) {
        Mapping loaded = getOrLoadMapping();
        if (loaded == null || biomeId == null) {
            // Opaque fallback colour, used when nothing is loaded, the id is null, or the id is
            // not in the palette.
            return 0xFF8BC34A;
        }

        // Linear scan: when a biome is listed with several colours, the first listed colour is
        // returned.
        for (PaletteEntry entry : loaded.entries()) {
            if (entry.biomeId().equals(biomeId)) {
                // Entries hold only 24 bits, so the alpha is forced to fully opaque.
                return 0xFF000000 | entry.rgb();
            }
        }

        return 0xFF8BC34A;
    }

    public static Identifier resolveBiomeId(int argb, Mapping loaded) {
        if (loaded == null || loaded.entries().isEmpty()) {
            return FALLBACK_BIOME_ID;
        }

        // Alpha is dropped, so 0x80FF0000 and 0xFFFF0000 resolve to the same biome.
        int rgb = argb & 0x00FF_FFFF;
        // exactByRgb keeps the first biome listed for a colour, which matches the first-wins tie
        // rule of the scan below.
        Identifier exact = loaded.exactByRgb().get(rgb);
        if (exact != null) {
            return exact;
        }

        double bestDistance = Double.MAX_VALUE;
        // With a non-empty list the first entry always beats MAX_VALUE, so this plains value is
        // only an initial placeholder.
        Identifier bestBiome = FALLBACK_BIOME_ID;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        for (PaletteEntry entry : loaded.entries()) {
            int er = (entry.rgb() >> 16) & 0xFF;
            int eg = (entry.rgb() >> 8) & 0xFF;
            int eb = entry.rgb() & 0xFF;

            int dr = r - er;
            int dg = g - eg;
            int db = b - eb;
            // Squared Euclidean RGB distance, for example pixel (10,20,30) against entry
            // (13,16,30) gives 9 + 16 + 0 = 25; the maximum, 3·255², fits easily in an int.
            double distance = dr * dr + dg * dg + db * db;
            // Strict comparison keeps the earlier entry when two palette colours are equally
            // close.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestBiome = entry.biomeId();
            }
        }

        return bestBiome;
    }

    public static Mapping getOrLoadMapping() {
        // Fast path with no lock once a mapping has been published.
        Mapping cached = mapping;
        if (cached != null) {
            return cached;
        }

        synchronized (BiomeColorMapping.class) {
            // Checked again inside the lock so threads that waited do not parse the file a second
            // time.
            if (mapping != null) {
                return mapping;
            }

            try (InputStream input = BiomeColorMapping.class.getClassLoader().getResourceAsStream(MAPPING_RESOURCE_PATH)) {
                if (input == null) {
                    System.err.println("[BriviBex] Missing biome mapping file " + MAPPING_RESOURCE_PATH + ". Falling back to plains.");
                    // Returns without caching, so every later call looks for the file again and
                    // logs again.
                    return null;
                }

                List<String> warnings = new ArrayList<>();
                // The reader wraps the stream closed by the try-with-resources block; the file is
                // decoded as UTF-8.
                Mapping parsed = parseMappingJson(new InputStreamReader(input, StandardCharsets.UTF_8), MAPPING_RESOURCE_PATH, warnings);
                for (String warning : warnings) {
                    System.err.println("[BriviBex] " + warning);
                }

                // An empty result counts as a failure and is not cached, so callers fall back to
                // plains.
                if (parsed.entries().isEmpty()) {
                    System.err.println("[BriviBex] Biome mapping has no valid entries. Falling back to plains.");
                    return null;
                }

                // Published only after validation, so the fast path never sees an empty mapping.
                mapping = parsed;
                System.out.println("[BriviBex] Loaded biome mapping (" + parsed.entries().size() + " entries) from " + MAPPING_RESOURCE_PATH);
                return mapping;
            } catch (Exception e) {
                System.err.println("[BriviBex] Failed loading biome mapping: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Problems with the content are collected into warnings rather than thrown, and a possibly
     * empty Mapping is returned; only null arguments throw.
     */
    static Mapping parseMappingJson(Reader reader, String sourceName, List<String> warnings) {
        Objects.requireNonNull(reader, "reader");
        Objects.requireNonNull(sourceName, "sourceName");
        Objects.requireNonNull(warnings, "warnings");

        Map<Integer, Identifier> exactByRgb = new LinkedHashMap<>();
        List<PaletteEntry> entries = new ArrayList<>();

        JsonElement root;
        try {
            root = JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            warnings.add("Invalid JSON in " + sourceName + ": " + e.getMessage());
            return new Mapping(exactByRgb, entries);
        }

        if (root == null || root.isJsonNull()) {
            warnings.add("Biome mapping root is empty in " + sourceName);
            return new Mapping(exactByRgb, entries);
        }

        if (root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            // Object form: keys are biome ids and values are either a colour string, for example
            // {"minecraft:desert": "#EEDD99"}, or an object with a "hex" or "color" field.
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String biomeRaw = entry.getKey();
                JsonElement value = entry.getValue();
                String hexRaw;
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    hexRaw = value.getAsString();
                } else if (value.isJsonObject()) {
                    JsonObject valueObj = value.getAsJsonObject();
                    // "hex" wins when both keys are present.
                    JsonElement hexElement = valueObj.has("hex") ? valueObj.get("hex") : valueObj.get("color");
                    if (hexElement == null || !hexElement.isJsonPrimitive()) {
                        warnings.add("Missing hex/color value for biome " + biomeRaw + " in " + sourceName);
                        continue;
                    }
                    // A number primitive is taken as its text, so 123456 becomes "123456" and is
                    // then read as hex.
                    hexRaw = hexElement.getAsString();
                } else {
                    warnings.add("Unsupported mapping value for biome " + biomeRaw + " in " + sourceName);
                    continue;
                }

                addEntry(biomeRaw, hexRaw, exactByRgb, entries, warnings, sourceName);
            }
        } else if (root.isJsonArray()) {
            JsonArray array = root.getAsJsonArray();
            // Array form: each element is an object with "biome" or "id" and "hex" or "color"; the
            // first key of each pair wins when both are present.
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                if (!element.isJsonObject()) {
                    warnings.add("Array entry #" + i + " in " + sourceName + " is not an object");
                    continue;
                }

                JsonObject item = element.getAsJsonObject();
                String biomeRaw = null;

                if (item.has("biome")) {
                    // If "biome" exists but is not a primitive, biomeRaw stays null and "id" is
                    // not consulted.
                    biomeRaw = item.get("biome").isJsonPrimitive() ? item.get("biome").getAsString() : null;
                } else if (item.has("id")) {
                    biomeRaw = item.get("id").isJsonPrimitive() ? item.get("id").getAsString() : null;
                }

                String hexRaw = null;
                if (item.has("hex")) {
                    hexRaw = item.get("hex").isJsonPrimitive() ? item.get("hex").getAsString() : null;
                } else if (item.has("color")) {
                    hexRaw = item.get("color").isJsonPrimitive() ? item.get("color").getAsString() : null;
                }

                if (biomeRaw == null || hexRaw == null) {
                    warnings.add("Array entry #" + i + " missing biome/id or hex/color in " + sourceName);
                    continue;
                }

                addEntry(biomeRaw, hexRaw, exactByRgb, entries, warnings, sourceName);
            }
        } else {
            warnings.add("Biome mapping root must be object or array in " + sourceName);
        }

        return new Mapping(exactByRgb, entries);
    }

    private static void addEntry(
        String biomeRaw,
        String hexRaw,
        Map<Integer, Identifier> exactByRgb,
        List<PaletteEntry> entries,
        List<String> warnings,
        String sourceName
    ) {
        Identifier biomeId = parseBiomeId(biomeRaw);
        if (biomeId == null) {
            warnings.add("Invalid biome id '" + biomeRaw + "' in " + sourceName);
            return;
        }

        Integer rgb = parseHexColor(hexRaw);
        if (rgb == null) {
            warnings.add("Invalid hex color '" + hexRaw + "' for biome " + biomeRaw + " in " + sourceName);
            return;
        }

        // Only the first biome for a colour gets the exact match, but every valid entry joins the
        // list and still takes part in nearest-colour search and display lookups.
        if (!exactByRgb.containsKey(rgb)) {
            exactByRgb.put(rgb, biomeId);
        }
        entries.add(new PaletteEntry(biomeId, rgb));
    }

    private static Identifier parseBiomeId(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // Ids are trimmed and lower-cased before parsing, so " Minecraft:Desert " and
        // "minecraft:desert" are the same key.
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        Identifier parsed = Identifier.tryParse(normalized);
        if (parsed == null) {
            return null;
        }

        if (parsed.getNamespace().isBlank()) {
            return null;
        }

        return parsed;
    }

    private static Integer parseHexColor(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // Upper-casing lets the digit check below test a single letter range.
        String normalized = raw.trim().toUpperCase(Locale.ROOT);
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }

        // Eight digits are read as AARRGGBB and the alpha pair is dropped, so "#80FF8800" becomes
        // "FF8800".
        if (normalized.length() == 8) {
            normalized = normalized.substring(2);
        }

        // Any other length, such as the three-digit shorthand "#FFF", is rejected.
        if (normalized.length() != 6) {
            return null;
        }

        // The explicit check is needed because parseInt would also accept a leading '+' or '-'.
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            boolean hex = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
            if (!hex) {
                return null;
            }
        }

        // Six hex digits give at most 0xFFFFFF, so the result is a 24-bit RGB value.
        return Integer.parseInt(normalized, 16) & 0x00FF_FFFF;
    }

    public record Mapping(
        Map<Integer, Identifier> exactByRgb,
        List<PaletteEntry> entries
    ) {
        /**
         * Copies both collections into immutable ones; List.copyOf keeps entry order, which the
         * first-wins scans rely on, and both copies reject nulls.
         */
        public Mapping {
            exactByRgb = Map.copyOf(exactByRgb);
            entries = List.copyOf(entries);
        }
    }

    /**
     * rgb holds a 24-bit colour with no alpha.
     */
    public record PaletteEntry(Identifier biomeId, int rgb) {
    }
}
