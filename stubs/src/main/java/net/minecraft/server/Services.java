// Stand-in for the host's Services: the server's outside services; here only the profile resolver.
package net.minecraft.server;

public record Services(ProfileResolver profileResolver) {
}
