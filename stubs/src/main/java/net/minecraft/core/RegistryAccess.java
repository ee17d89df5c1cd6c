// Stand-in for the host's RegistryAccess: the registries a server or level can look up, the
// built-in ones plus data-driven ones (damage types, enchantments, biomes...) created on demand.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess() {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            registries.put(registry.key(), registry);
        }
    }

    /** The registry under a key, created empty when it is a data-driven one not yet filled. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Registry<T> getOrCreateRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        return (Registry<T>) registries.computeIfAbsent(registryKey, k -> new Registry<>(registryKey));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<T> registry = (Registry<T>) registries.get(registryKey);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + registryKey.identifier());
        }
        return registry;
    }
}
