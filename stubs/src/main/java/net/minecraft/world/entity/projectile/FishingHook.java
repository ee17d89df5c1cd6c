// Stand-in for the host's fishing hook: the bobber a fishing rod casts. Nothing here fishes; the mod
// only reads where a hook is (its block position, from Entity) when a catch is reeled in.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }
}
