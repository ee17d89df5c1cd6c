// Stand-in for the host's Abilities: what a player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean instabuild;
    public boolean mayBuild = true;
}
