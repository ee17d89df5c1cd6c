// Stand-in for the host's ContainerUser: something that can open a container (a player).
package net.minecraft.world.entity;

public interface ContainerUser {
}
