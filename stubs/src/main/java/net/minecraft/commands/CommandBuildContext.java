// Stand-in for the host's CommandBuildContext: the registry access handed to command registration.
// The mod's commands do not read it, so it carries nothing.
package net.minecraft.commands;

public final class CommandBuildContext {
}
