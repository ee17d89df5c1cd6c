/*
 * Feeds JSON texts to parseMappingJson, which takes a reader, a source name used in its warnings
 * and a list it appends warnings to, and returns a Mapping whose entries keep the order of the
 * input. A second test hands such a mapping to resolveBiomeId to turn an ARGB colour into a biome
 * id.
 */
package com.brivibex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class BiomeColorMappingTest {
    @Test
    void objectAndArrayFormsParseAndBadEntriesBecomeWarnings() {
        List<String> warnings = new ArrayList<>();
        // The keys are lower-cased, so Minecraft:Desert becomes desert; in the object form hex
        // wins over color; an eight-digit value drops its leading alpha; a five-digit colour, a
        // bare number and an empty key each add one warning.
        BiomeColorMapping.Mapping mapping = BiomeColorMapping.parseMappingJson(new StringReader("""
                {"Minecraft:Desert": "#F4E1A1", "minecraft:ocean": {"color": "1565c0", "hex": "#0000FF"},
                 "minecraft:plains": "FF7CB342", "minecraft:swamp": "#12345", "minecraft:jungle": 7, "": "#000000"}
                """), "test.json", warnings);
        assertEquals(List.of(new BiomeColorMapping.PaletteEntry(id("desert"), 0xF4E1A1),
                new BiomeColorMapping.PaletteEntry(id("ocean"), 0x0000FF),
                new BiomeColorMapping.PaletteEntry(id("plains"), 0x7CB342)), mapping.entries());
        assertEquals(List.of("Invalid hex color '#12345' for biome minecraft:swamp in test.json",
                "Unsupported mapping value for biome minecraft:jungle in test.json",
                "Invalid biome id '' in test.json"), warnings);

        warnings.clear();
        // In the list form biome wins over id; the entry with only an id and the bare 3 are the
        // two warnings.
        mapping = BiomeColorMapping.parseMappingJson(new StringReader("""
                [{"biome": "minecraft:river", "id": "minecraft:beach", "color": "#4FC3F7"}, {"id": "minecraft:beach"}, 3]
                """), "list.json", warnings);
        assertEquals(List.of(new BiomeColorMapping.PaletteEntry(id("river"), 0x4FC3F7)), mapping.entries());
        assertEquals(2, warnings.size());
        // Malformed JSON gives an empty mapping instead of throwing.
        assertEquals(0, BiomeColorMapping.parseMappingJson(new StringReader("{oops"), "bad.json", warnings).entries().size());
    }

    @Test
    void aColourResolvesToItsExactBiomeElseTheNearestOneFirstListedWinningTies() {
        BiomeColorMapping.Mapping mapping = BiomeColorMapping.parseMappingJson(new StringReader("""
                {"minecraft:dark": "#000000", "minecraft:grey": "#202020", "minecraft:twin": "#202020", "minecraft:red": "#FF0000"}
                """), "test.json", new ArrayList<>());
        // Alpha is ignored, so 0x80202020 matches grey exactly; grey is listed before twin, so
        // grey wins.
        assertEquals(id("grey"), BiomeColorMapping.resolveBiomeId(0x80202020, mapping));
        // 0x101010 is 16 away per channel from both dark and grey, and dark, listed first, wins
        // the tie.
        assertEquals(id("dark"), BiomeColorMapping.resolveBiomeId(0xFF101010, mapping));
        // E01010 is nearer red (31, 16, 16 per channel) than grey (192, 16, 16).
        assertEquals(id("red"), BiomeColorMapping.resolveBiomeId(0xFFE01010, mapping));
        // With no entries at all the answer falls back to plains.
        assertEquals(id("plains"), BiomeColorMapping.resolveBiomeId(0xFFE01010, new BiomeColorMapping.Mapping(Map.of(), List.of())));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }
}
