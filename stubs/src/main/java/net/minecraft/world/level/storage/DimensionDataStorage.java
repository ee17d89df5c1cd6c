// Stand-in for the host's per-level saved data storage: each saved data type is loaded once from
// <data folder>/<namespace>/<path>.json through its codec (or made fresh when no file exists),
// kept in memory, and written back through its codec when dirty.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<Identifier, Entry<?>> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> cached = cache.get(type.id());
        if (cached != null) {
            return (T) cached.data();
        }
        T data = read(type);
        cache.put(type.id(), new Entry<>(type, data));
        return data;
    }

    /**
     * Writes every dirty saved data and waits until the files are written.
     */
    public synchronized void saveAndJoin() {
        for (Entry<?> entry : cache.values()) {
            write(entry);
        }
    }

    /**
     * Unlike the game, which keeps saved data as compressed NBT and runs the data fixer on load,
     * this stub reads and writes plain JSON and ignores dataFixType.
     */
    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = fileFor(type.id());
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return type.codec().parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> System.err.println("Failed to read saved data " + type.id() + ": " + error))
                    .orElseGet(type.constructor());
        } catch (IOException | RuntimeException e) {
            System.err.println("Failed to read saved data " + type.id() + ": " + e);
            return type.constructor().get();
        }
    }

    private <T extends SavedData> void write(Entry<T> entry) {
        T data = entry.data();
        if (!data.isDirty()) {
            return;
        }
        SavedDataType<T> type = entry.type();
        JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, data)
                .getOrThrow(error -> new IllegalStateException("Failed to encode saved data " + type.id() + ": " + error));
        Path file = fileFor(type.id());
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write saved data " + type.id(), e);
        }
        data.setDirty(false);
    }

    private Path fileFor(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }
}
