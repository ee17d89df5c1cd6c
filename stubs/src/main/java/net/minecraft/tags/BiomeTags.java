// Stand-in for the host's BiomeTags: keys of the biome tags the mod tests. Membership follows a
// rule over the biome id (see TagRules).
package net.minecraft.tags;

import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_BADLANDS = create("is_badlands", p -> p.contains("badlands"));
    public static final TagKey<Biome> IS_FOREST = create("is_forest", p -> p.contains("forest"));
    public static final TagKey<Biome> IS_JUNGLE = create("is_jungle", p -> p.contains("jungle"));
    public static final TagKey<Biome> IS_MOUNTAIN = create("is_mountain", p -> p.endsWith("_peaks") || p.endsWith("_slopes") || p.equals("meadow"));

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String path, Predicate<String> rule) {
        return TagRules.define(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path)),
                id -> id.getNamespace().equals("minecraft") && rule.test(id.getPath()));
    }
}
