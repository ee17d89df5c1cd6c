// Stand-in for the host's ResourceManager: finds data files by id, where the id
// "ns:folder/file.json" names the file data/ns/folder/file.json of the loaded data packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Every file under data/<any namespace>/<folder>/ whose id passes the filter, keyed by id. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);
}
