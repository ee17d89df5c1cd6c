// Stand-in for the host's ReloadableServerRegistries: the data-pack contents a server reloads.
// Holder.getLootTable reads the table from the server's current resource manager on each call,
// so a data pack reload is seen at once; an unknown table is LootTable.EMPTY.
package net.minecraft.server;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final Supplier<ResourceManager> resources;

        public Holder(Supplier<ResourceManager> resources) {
            this.resources = resources;
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return LootTable.read(resources.get(), key.identifier());
        }
    }
}
