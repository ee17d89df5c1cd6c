// Stand-in for the host's GameEvent: a vibration-style world event (only the placed-entity one is
// named); registered so it has a holder.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record GameEvent(int notificationRadius) {
    private static final Registry<GameEvent> REGISTRY = new Registry<>(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("game_event")));
    public static final Holder.Reference<GameEvent> ENTITY_PLACE = register("entity_place");

    private static Holder.Reference<GameEvent> register(String name) {
        return Registry.registerForHolder(REGISTRY, Identifier.withDefaultNamespace(name), new GameEvent(16));
    }
}
