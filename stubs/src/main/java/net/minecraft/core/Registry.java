// Stand-in for the host's Registry: maps ids to values in insertion order, with holders and tag
// membership; refuses new entries once frozen. A defaulted registry answers unknown ids and values
// with its default entry (as the item and block registries do with air).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** defaultId: the entry that unknown ids and unregistered values resolve to, or null for none. */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key.identifier(), value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    private synchronized Holder.Reference<T> add(Identifier id, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry " + key.identifier() + " is frozen; cannot register " + id);
        }
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value already registered in " + key.identifier() + " as " + byValue.get(value).key().identifier() + ": " + id);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Closes the registry: every later register call throws. */
    public synchronized void freeze() {
        frozen = true;
    }

    /** The id of a registered value; the default id (or null) for an unregistered one. */
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultId;
    }

    /** The value under an id; the default value (or null) for an unknown id. */
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder != null ? holder.value() : null;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
        return Optional.ofNullable(byId.get(elementKey.identifier()));
    }

    /** The holder of a registered value, or a keyless direct holder for an unregistered one. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /** Puts a registered value into a tag (the host loads tags from data packs; here owners bind them). */
    public void addToTag(TagKey<T> tag, T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) {
            throw new IllegalArgumentException("Unregistered value for tag " + tag.location() + ": " + value);
        }
        holder.addTag(tag);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
