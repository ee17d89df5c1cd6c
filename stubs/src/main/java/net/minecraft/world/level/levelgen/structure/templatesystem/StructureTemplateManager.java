// Stand-in for the host's StructureTemplateManager: the server's structure templates by id, read
// on first use from the data packs' data/<ns>/structure/<path>.nbt (gzip NBT: "size" [x, y, z],
// "palette" [{Name, Properties}], "blocks" [{pos [x, y, z], state}]). Block properties and block
// entity data are not read: each palette entry becomes its block's default state. An id with no
// such file finds nothing, and callers build their fallback.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplateManager {
    private final Supplier<ResourceManager> resources;
    private final Map<Identifier, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();
    private ResourceManager loadedFrom;

    public StructureTemplateManager(Supplier<ResourceManager> resources) {
        this.resources = resources;
    }

    /** Templates are read once per resource manager; a data pack reload reads them again. */
    public synchronized Optional<StructureTemplate> get(Identifier id) {
        if (loadedFrom != resources.get()) {
            loadedFrom = resources.get();
            templates.clear();
        }
        return templates.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(Identifier id) {
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt");
        Optional<Resource> resource = resources.get().getResource(file);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (DataInputStream input = new DataInputStream(new GZIPInputStream(resource.get().open()))) {
            if (input.readByte() != 10) {
                throw new IOException("root is not a compound");
            }
            input.readUTF();
            return Optional.of(fromTag((Map<?, ?>) readPayload(input, 10)));
        } catch (IOException | RuntimeException exception) {
            System.err.println("Couldn't load structure " + id + ": " + exception.getMessage());
            return Optional.empty();
        }
    }

    private static StructureTemplate fromTag(Map<?, ?> root) {
        List<?> size = (List<?>) root.get("size");
        List<BlockState> palette = new ArrayList<>();
        for (Object entry : (List<?>) root.get("palette")) {
            Identifier name = Identifier.parse((String) ((Map<?, ?>) entry).get("Name"));
            palette.add(BuiltInRegistries.BLOCK.getValue(name).defaultBlockState());
        }
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        for (Object entry : (List<?>) root.get("blocks")) {
            List<?> pos = (List<?>) ((Map<?, ?>) entry).get("pos");
            int state = (Integer) ((Map<?, ?>) entry).get("state");
            blocks.put(new BlockPos((Integer) pos.get(0), (Integer) pos.get(1), (Integer) pos.get(2)), palette.get(state));
        }
        return new StructureTemplate(new Vec3i((Integer) size.get(0), (Integer) size.get(1), (Integer) size.get(2)), blocks);
    }

    /** Reads one NBT payload of the given tag type into plain Java values, maps and lists. */
    private static Object readPayload(DataInput input, int type) throws IOException {
        switch (type) {
            case 1: return input.readByte();
            case 2: return input.readShort();
            case 3: return input.readInt();
            case 4: return input.readLong();
            case 5: return input.readFloat();
            case 6: return input.readDouble();
            case 7: {
                byte[] bytes = new byte[input.readInt()];
                input.readFully(bytes);
                return bytes;
            }
            case 8: return input.readUTF();
            case 9: {
                int elementType = input.readByte();
                int length = input.readInt();
                List<Object> list = new ArrayList<>(Math.max(length, 0));
                for (int index = 0; index < length; index++) {
                    list.add(readPayload(input, elementType));
                }
                return list;
            }
            case 10: {
                Map<String, Object> compound = new LinkedHashMap<>();
                for (int child = input.readByte(); child != 0; child = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(input, child));
                }
                return compound;
            }
            case 11: {
                int[] values = new int[input.readInt()];
                for (int index = 0; index < values.length; index++) {
                    values[index] = input.readInt();
                }
                return values;
            }
            case 12: {
                long[] values = new long[input.readInt()];
                for (int index = 0; index < values.length; index++) {
                    values[index] = input.readLong();
                }
                return values;
            }
            default: throw new IOException("unknown tag type " + type);
        }
    }
}
