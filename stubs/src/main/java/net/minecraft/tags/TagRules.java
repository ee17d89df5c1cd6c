// Stand-in helper for the host's tag data: the host fills tags from data pack files; here each
// tag key the mod tests carries a rule over entry ids (BlockTags, BiomeTags), so any registered
// entry whose id fits belongs to the tag.
package net.minecraft.tags;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class TagRules {
    private static final Map<TagKey<?>, Predicate<Identifier>> RULES = new LinkedHashMap<>();

    private TagRules() {
    }

    static synchronized <T> TagKey<T> define(TagKey<T> tag, Predicate<Identifier> rule) {
        RULES.put(tag, rule);
        return tag;
    }

    /** True when the entry id fits the rule of the tag (false for a tag without a rule). */
    public static synchronized boolean test(TagKey<?> tag, Identifier id) {
        Predicate<Identifier> rule = RULES.get(tag);
        return rule != null && rule.test(id);
    }

    /** The ruled tags of the entry's registry that the entry's id fits. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Stream<TagKey<T>> tagsOf(ResourceKey<T> entry) {
        ensureLoaded();
        return RULES.entrySet().stream()
                .filter(rule -> rule.getKey().registry().identifier().equals(entry.registry()) && rule.getValue().test(entry.identifier()))
                .map(rule -> (TagKey<T>) rule.getKey())
                .toList()
                .stream();
    }

    private static void ensureLoaded() {
        // Reading one key of each class runs its static rules.
        if (BlockTags.LOGS == null || BiomeTags.IS_FOREST == null) {
            throw new IllegalStateException("tag keys not initialised");
        }
    }
}
