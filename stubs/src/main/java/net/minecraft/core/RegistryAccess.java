// Stand-in for the host's RegistryAccess: the registries a server or level can look up, the
// built-in ones plus data-driven ones (damage types, enchantments, biomes...) created on demand.
package net.minecraft.core;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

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

    /**
     * Fills a data-driven registry from the data packs, as the host does at world load: each file
     * data/<ns>/<registry path>/<name>.json becomes the entry <ns>:<name>, decoded with the codec.
     * Entries already present are kept; a file that fails to decode is reported and skipped.
     * Returns the number of entries added.
     */
    public <T> int loadFromData(ResourceManager resources, ResourceKey<? extends Registry<T>> registryKey, Codec<T> codec) {
        Registry<T> registry = getOrCreateRegistry(registryKey);
        String folder = registryKey.identifier().getPath();
        int added = 0;
        for (Map.Entry<Identifier, Resource> file : resources.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            if (registry.containsKey(id)) {
                continue;
            }
            try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                Optional<T> value = codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                        .resultOrPartial(error -> System.err.println("Could not load " + file.getKey() + ": " + error));
                if (value.isPresent()) {
                    Registry.register(registry, id, value.get());
                    added++;
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("Could not load " + file.getKey() + ": " + e);
            }
        }
        return added;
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
