// Stand-in for the host's ServerPlayer: a joined player on the server. It has no network
// connection: chat, action bar text, titles, sounds and effects it receives are printed to
// System.out as "[name] chat: ...", "[name] action bar: ...", "[name] title: ...",
// "[name] sound: ...", "[name] effect: <id> <seconds>s".
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private RespawnConfig respawnConfig;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Prints the message as chat, or as action bar text when overlay is true. */
    public void sendSystemMessage(Component message, boolean overlay) {
        show(overlay ? "action bar" : "chat", message.getString());
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** A sound that reached this player. */
    public void hearSound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        show("sound", sound.location() + " (" + source.getName() + ", volume " + volume + ", pitch " + pitch + ")");
    }

    /** Prints one line of what the player is shown. */
    public void show(String channel, String text) {
        System.out.println("[" + getGameProfile().name() + "] " + channel + ": " + text);
    }

    // ---- effects ----

    /** Adds the effect as any living entity; a new, longer or stronger one is shown to the player. */
    @Override
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectInstance running = getEffect(instance.getEffect());
        int duration = running == null ? 0 : running.getDuration();
        int amplifier = running == null ? -1 : running.getAmplifier();
        if (!super.addEffect(instance, source)) {
            return false;
        }
        MobEffectInstance gained = getEffect(instance.getEffect());
        if (gained.getDuration() != duration || gained.getAmplifier() != amplifier) {
            show("effect", instance.getEffect().unwrapKey().map(key -> key.identifier().toString()).orElse("unregistered")
                    + " " + (gained.isInfiniteDuration() ? "infinite" : gained.getDuration() / 20 + "s"));
        }
        return true;
    }

    // ---- menus ----

    /** Builds the provider's menu for this player and makes it the open one; its container id. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        show("menu", provider.getDisplayName().getString());
        connection.send(new ClientboundOpenScreenPacket(containerCounter, menu.getType(), provider.getDisplayName()));
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu; the menu's removed hook runs. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = this.containerMenu;
        this.containerMenu = null;
        if (menu != null) {
            menu.removed(this);
        }
    }

    // ---- movement ----

    /** Moves the player, into another level when it differs from the current one. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
            boolean setCamera) {
        if (isPassenger()) {
            stopRiding();
        }
        if (level != level()) {
            level().removePlayerImmediately(this);
            setLevel(level);
            level.addPlayer(this);
        }
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        level.getChunkSource().move(this);
        return true;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        if (level() != null) {
            level().getChunkSource().move(this);
        }
    }

    /**
     * Counts the distance moved. The stand-in keeps no statistics, only the exhaustion it costs:
     * 0.01 a block swimming or in water, 0.1 a block sprinting on the ground; walking and riding
     * cost nothing.
     */
    public void checkMovementStatistics(double dx, double dy, double dz) {
        if (isPassenger()) {
            return;
        }
        if (isSwimming() || isInWater()) {
            causeFoodExhaustion(0.01F * (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
        } else if (onGround() && isSprinting()) {
            causeFoodExhaustion(0.1F * (float) Math.sqrt(dx * dx + dz * dz));
        }
    }

    /** A living entity's tick, then the food tick; an open menu that is no longer valid closes. */
    @Override
    public void tick() {
        super.tick();
        getFoodData().tick(this);
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    // ---- respawn ----

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig config, boolean announce) {
        this.respawnConfig = config;
    }

    /**
     * Where the player respawns: its stored respawn point when that level still exists, else the
     * overworld's spawn.
     */
    public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean consumeSpawnBlock, TeleportTransition.PostTeleportTransition postTransition) {
        LevelData.RespawnData data = respawnConfig != null ? respawnConfig.respawnData() : null;
        ServerLevel level = data != null ? server.getLevel(data.dimension()) : null;
        if (level == null) {
            level = server.overworld();
            data = level.getRespawnData();
        }
        return new TeleportTransition(level, Vec3.atBottomCenterOf(data.pos()), data.yaw(), data.pitch(), postTransition);
    }

    /** What a player respawned after death keeps from its old self: its respawn point and its game mode's abilities. */
    public void restoreFrom(ServerPlayer oldPlayer) {
        this.respawnConfig = oldPlayer.respawnConfig;
        getAbilities().flying = oldPlayer.getAbilities().flying;
        getAbilities().instabuild = oldPlayer.getAbilities().instabuild;
        getAbilities().mayBuild = oldPlayer.getAbilities().mayBuild;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
