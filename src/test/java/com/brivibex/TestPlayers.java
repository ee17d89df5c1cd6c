package com.brivibex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import standin.Host;

/** The player set-up the tests of several areas share. */
public final class TestPlayers {
    private static final Pattern SUMMONED = Pattern.compile("with id (\\d+)");

    private TestPlayers() {
    }

    /** The named player, who joins first if not yet in the game. */
    public static ServerPlayer player(String name) {
        Host host = TestHost.host();
        return host.player(name) != null ? host.player(name) : host.join(name);
    }

    /** The named player, put at x, 0, z. */
    public static ServerPlayer playerAt(String name, double x, double z) {
        ServerPlayer player = player(name);
        player.setPos(x, 0.0, z);
        return player;
    }

    /** How many of the item the player carries. */
    public static int count(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            count += player.getInventory().getItem(slot).is(item) ? player.getInventory().getItem(slot).getCount() : 0;
        }
        return count;
    }

    /** Summons a mob two blocks south of the player, leaves it one health point and lets the player strike it. */
    public static String kill(ServerPlayer player, String typeId) {
        Host host = TestHost.host();
        String name = player.getGameProfile().name();
        Matcher id = SUMMONED.matcher(host.run("as " + name + " summon " + typeId + " " + (int) player.getX() + " 0 " + ((int) player.getZ() + 2)));
        assertTrue(id.find(), typeId + " was not summoned");
        ((LivingEntity) player.level().getEntity(Integer.parseInt(id.group(1)))).setHealth(1.0F);
        return host.run("as " + name + " attack " + id.group(1));
    }
}
