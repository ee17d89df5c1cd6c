// Stand-in for the host's CommandSourceStack: who runs a command (a player or the server console),
// where (level and position), with which permission level, and where its messages go.
// sendSuccess and sendFailure hand the message to the source's output (a player's chat or the
// console), so the host prints what the player would see.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    /** Permission level of the console and of operators. */
    public static final int LEVEL_OWNERS = 4;

    private final CommandSource output;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(CommandSource output, MinecraftServer server, ServerLevel level, Vec3 position,
                              Entity entity, int permissionLevel, String textName) {
        this.output = output;
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** The server console: every permission, placed at the overworld's origin. */
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(message -> System.out.println("[console] " + message.getString()),
                server, server.overworld(), Vec3.ZERO, null, LEVEL_OWNERS, "Server");
    }

    /** A player: operators get every permission, others none; messages go to the player's chat. */
    public static CommandSourceStack player(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        boolean op = server.getPlayerList().isOp(new NameAndId(player.getGameProfile()));
        return new CommandSourceStack(player::sendSystemMessage, server, player.level(), player.position(),
                player, op ? LEVEL_OWNERS : 0, player.getGameProfile().name());
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("Only a player can run this command");
    }

    public void sendSystemMessage(Component message) {
        output.sendSystemMessage(message);
    }

    /**
     * Sends the message to this source; with broadcastToAdmins the other operators online also
     * get it, marked with this source's name.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        output.sendSystemMessage(text);
        if (broadcastToAdmins && server != null) {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != entity && server.getPlayerList().isOp(new NameAndId(other.getGameProfile()))) {
                    other.sendSystemMessage(Component.literal("[" + textName + ": " + text.getString() + "]"));
                }
            }
        }
    }

    /** Failures reach the source in red, as the host shows them. */
    public void sendFailure(Component message) {
        output.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }
}
