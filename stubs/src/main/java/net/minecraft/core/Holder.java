// Stand-in for the host's Holder: a handle on a registry value; a Reference also knows its key and tags.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagRules;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    /** A holder of a value that lives in no registry: no key and no tags. */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public Optional<ResourceKey<T>> unwrapKey() {
                return Optional.empty();
            }

            @Override
            public boolean is(ResourceKey<T> key) {
                return false;
            }

            @Override
            public boolean is(TagKey<T> tag) {
                return false;
            }

            @Override
            public Stream<TagKey<T>> tags() {
                return Stream.empty();
            }
        };
    }

    /** A registered entry: its key, its value and the tags it belongs to. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        /** Bound through Registry.addToTag, or fitting the tag's id rule. */
        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag) || TagRules.test(tag, key.identifier());
        }

        @Override
        public Stream<TagKey<T>> tags() {
            Set<TagKey<T>> all = new LinkedHashSet<>(tags);
            TagRules.tagsOf(key).forEach(all::add);
            return all.stream();
        }

        void addTag(TagKey<T> tag) {
            tags.add(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
