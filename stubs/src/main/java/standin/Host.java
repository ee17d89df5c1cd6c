// The host example's integrated single-player world: it creates the mod's entrypoints (main, then
// client), freezes the registries, starts a server with a flat overworld and the levels that data
// packs declare, lets players join (the first one an operator, with the client, which moves to the
// player a client line runs as), respawns players who died, fires the lifecycle events at their
// moments and runs console lines. Tests start it through start().
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a game session from text lines: run() clears the captured output, makes the first joined
 * player the actor for the line's duration and hands the line to handle(), which maps its first
 * word to server, player or client calls and mostly ticks once afterwards; an as line switches the
 * actor before handling its remainder. The players map keeps join order, so player() is the
 * earliest joiner still present. Respawns and client moves rewrite actor, clientPlayer and the map
 * entries so later lines reach the live player objects.
 */
public final class Host {
    /** The lines that are the client's input or output: they run on the client of the player they run as. */
    private static final Set<String> CLIENT_LINES = Set.of("key", "click", "type", "screenshot", "scroll", "move", "hover");
    private static Host running;

    private final HostLauncher launcher;
    private final MinecraftServer server;
    private final Minecraft client;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final String startOutput;
    private PrintStream console;
    private ServerPlayer clientPlayer;
    private ServerPlayer actor;

    private Host(HostLauncher launcher, Path gameDir, boolean withClient) {
        this.launcher = launcher;
        System.setProperty("standin.gameDir", gameDir.toAbsolutePath().toString());
        captureConsole();
        Bootstrap.bootStrap();
        for (ModInitializer initializer : launcher.entrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        this.client = withClient ? Minecraft.start(480, 270) : null;
        if (withClient) {
            // The client's sounds are printed for its player, as the server's are for theirs.
            client.getSoundManager().setListener(sound -> System.out.println("[" + (clientPlayer != null ? clientPlayer.getGameProfile().name() : "client")
                    + "] sound: " + sound.sound().location() + " (volume " + sound.volume() + ", pitch " + sound.pitch() + ")"));
            for (ClientModInitializer initializer : launcher.entrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
        }
        BuiltInRegistries.freeze();
        this.server = new MinecraftServer(gameDir);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        server.createLevel(Level.OVERWORLD).setFlatFloor(-1, Blocks.STONE_BRICKS.defaultBlockState());
        server.getResourceManager().listResources("dimension", id -> id.getPath().endsWith(".json")).keySet().forEach(file -> {
            // Only the file's path names each extra level; the JSON is never read, whereas the
            // game builds a dimension's type and generator from that file.
            String path = file.getPath().substring("dimension/".length(), file.getPath().length() - ".json".length());
            server.createLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(file.getNamespace(), path)));
        });
        for (ServerLevel level : server.getAllLevels()) {
            ServerLevelEvents.LOAD.invoker().onLevelLoad(server, level);
        }
        server.getCommands();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        System.out.println("[host] server started with levels " + levelNames());
        this.startOutput = printed.toString(StandardCharsets.UTF_8);
    }

    /** Starts the world once per process; later calls return the running one. */
    public static synchronized Host start(Path gameDir, boolean withClient) {
        if (running == null) {
            running = new Host(new HostLauncher(), gameDir, withClient);
            running.join("Player");
        }
        return running;
    }

    /** What the host printed while it started. */
    public String startOutput() {
        return startOutput;
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    public ServerPlayer player(String name) {
        return players.get(name);
    }

    /** The first player in the game; null when no one is. */
    public ServerPlayer player() {
        return players.isEmpty() ? null : players.values().iterator().next();
    }

    /** A player joins; the first one is the operator whose client the host runs. */
    public ServerPlayer join(String name) {
        ServerPlayer player = server.addPlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        boolean first = players.isEmpty();
        players.put(name, player);
        if (first) {
            server.getPlayerList().op(new NameAndId(player.getGameProfile()));
            if (client != null) {
                client.connect(player);
                clientPlayer = player;
            }
        }
        playReady(player);
        System.out.println("[host] " + name + " joined the game");
        return player;
    }

    /** The player's play connection is ready: JOIN fires, and what it sends reaches the player's client if it has it. */
    private void playReady(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
    }

    /**
     * The one client moves to the player: it leaves the world it showed and connects as this
     * player, whose connection is then ready again, as on joining, so what the mod's join handlers
     * send reaches the client.
     */
    private void moveClientTo(ServerPlayer player) {
        if (client == null || player == clientPlayer) {
            return;
        }
        client.disconnect();
        client.connect(player);
        clientPlayer = player;
        playReady(player);
        System.out.println("[host] the client plays as " + player.getGameProfile().name());
    }

    public void leave(String name) {
        ServerPlayer player = players.remove(name);
        if (player == null) {
            return;
        }
        if (client != null && player == clientPlayer) {
            client.disconnect();
            clientPlayer = null;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().remove(player);
        System.out.println("[host] " + name + " left the game");
    }

    /**
     * Runs one console line as the first player and answers what the host printed meanwhile. A
     * client line (key, click, type, screenshot, scroll, move, hover) first moves the client to the
     * player it runs as.
     */
    public synchronized String run(String line) {
        captureConsole();
        printed.reset();
        ServerPlayer previous = actor;
        actor = actor != null ? actor : player();
        try {
            handle(line.trim());
        } catch (RuntimeException e) {
            System.out.println("[host] " + line + " failed: " + e);
        } finally {
            actor = previous;
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int count) {
        // Both sides tick on the calling thread in lockstep, one client tick after each server
        // tick, where the game runs the integrated server on a thread of its own.
        for (int i = 0; i < count; i++) {
            server.tickServer();
            respawnDeadPlayers();
            if (client != null) {
                client.tick();
            }
        }
    }

    /**
     * A player who died respawns right after the tick, as if it pressed the death screen's Respawn
     * button at once; the client joins again as the new player.
     */
    private void respawnDeadPlayers() {
        for (Map.Entry<String, ServerPlayer> entry : players.entrySet()) {
            ServerPlayer dead = entry.getValue();
            if (!dead.isDeadOrDying()) {
                continue;
            }
            ServerPlayer respawned = server.getPlayerList().respawn(dead, Entity.RemovalReason.KILLED);
            entry.setValue(respawned);
            if (actor == dead) {
                actor = respawned;
            }
            if (client != null && clientPlayer == dead) {
                client.connect(respawned);
                clientPlayer = respawned;
            }
            System.out.println("[host] " + entry.getKey() + " respawned");
        }
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (String name : players.keySet().toArray(String[]::new)) {
            leave(name);
        }
        for (ServerLevel level : server.getAllLevels()) {
            level.getDataStorage().saveAndJoin();
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    /** Keeps a copy of the console, also after someone else replaced System.out. */
    private void captureConsole() {
        if (System.out != console) {
            console = new PrintStream(new Tee(System.out, printed), true, StandardCharsets.UTF_8);
            System.setOut(console);
        }
    }

    private void handle(String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split(" ");
        String rest = words.length > 1 ? line.substring(words[0].length() + 1) : "";
        if (actor == null && !Set.of("as", "join", "leave", "tick").contains(words[0])) {
            System.out.println("[host] no player in the game for " + line);
            return;
        }
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(CommandSourceStack.player(actor), line);
            tick(1);
            return;
        }
        if (CLIENT_LINES.contains(words[0])) {
            moveClientTo(actor);
        }
        switch (words[0]) {
            case "as" -> {
                actor = players.get(words[1]);
                handle(rest.substring(words[1].length()).trim());
            }
            case "join" -> join(words[1]);
            case "leave" -> leave(words[1]);
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "move" -> {
                // The client player's held movement input (forward, sideways, each -1..1) and its look.
                client.player.zza = Float.parseFloat(words[1]);
                client.player.xxa = Float.parseFloat(words[2]);
                if (words.length > 4) {
                    clientPlayer.setYRot(Float.parseFloat(words[3]));
                    clientPlayer.setXRot(Float.parseFloat(words[4]));
                }
                tick(1);
            }
            case "key" -> {
                boolean pressed = words[1].equals("mouse") ? client.pressMouse(0) : client.pressKey(keyCode(words[1]));
                System.out.println("[host] key " + words[1] + (pressed ? "" : " did nothing"));
                tick(1);
            }
            case "click" -> {
                if (words.length > 2 && words[1].matches("\\d+") && words[2].matches("\\d+")) {
                    client.clickAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
                } else if (!client.clickWidget(rest)) {
                    System.out.println("[host] no widget " + rest + " among " + client.widgetLabels());
                }
                tick(1);
            }
            case "hover" -> client.hoverAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "scroll" -> {
                boolean scrolled = client.scrollAt(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                System.out.println("[host] scroll " + rest + (scrolled ? "" : " did nothing"));
                tick(1);
            }
            case "type" -> {
                boolean indexed = words.length > 2 && words[1].matches("\\d+");
                client.typeText(indexed ? Integer.parseInt(words[1]) : -1, indexed ? rest.substring(words[1].length() + 1) : rest);
                tick(1);
            }
            case "screenshot" -> {
                try {
                    client.saveScreenshot(Path.of(words[1]));
                    System.out.println("[host] saved screenshot " + words[1]);
                } catch (IOException e) {
                    System.out.println("[host] could not save " + words[1] + ": " + e);
                }
            }
            case "give" -> {
                int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(words[1])), count);
                // What the hand held moves to a free slot; an empty stack (minecraft:air) empties the hand.
                ItemStack held = actor.getMainHandItem();
                actor.setItemInHand(InteractionHand.MAIN_HAND, stack);
                for (int slot = 0; slot < actor.getInventory().getContainerSize() && !held.isEmpty(); slot++) {
                    if (slot != actor.getInventory().getSelectedSlot() && actor.getInventory().getItem(slot).isEmpty()) {
                        actor.getInventory().setItem(slot, held);
                        held = ItemStack.EMPTY;
                    }
                }
                System.out.println("[host] gave " + count + " " + words[1] + " to " + actor.getGameProfile().name());
            }
            case "use" -> {
                System.out.println("[host] use: " + use(words));
                tick(1);
            }
            case "release" -> actor.stopUsingItem();
            case "sneak", "unsneak" -> actor.setShiftKeyDown(words[0].equals("sneak"));
            case "break" -> {
                System.out.println("[host] break: " + new ServerPlayerGameMode(actor).destroyBlock(blockPos(words, 1)));
                tick(1);
            }
            case "summon" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(words[1]));
                Entity entity = type.spawn(actor.level(), blockPos(words, 2), EntitySpawnReason.COMMAND);
                System.out.println("[host] summoned " + words[1] + (entity != null ? " with id " + entity.getId() : ": refused"));
            }
            case "interact" -> {
                Entity target = actor.level().getEntity(Integer.parseInt(words[1]));
                System.out.println("[host] interact: " + (target instanceof Mob mob ? mob.interact(actor, InteractionHand.MAIN_HAND) : "no such mob"));
                tick(1);
            }
            case "attack" -> {
                System.out.println("[host] attack: " + attack(actor.level().getEntity(Integer.parseInt(words[1]))));
                tick(1);
            }
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    private InteractionResult use(String[] words) {
        ServerPlayerGameMode gameMode = new ServerPlayerGameMode(actor);
        ItemStack stack = actor.getMainHandItem();
        if (words.length < 4) {
            if (client != null && actor == clientPlayer) {
                client.useItem(InteractionHand.MAIN_HAND);
            }
            return gameMode.useItem(actor, actor.level(), stack, InteractionHand.MAIN_HAND);
        }
        BlockPos pos = blockPos(words, 1);
        Direction face = words.length > 4 ? Direction.valueOf(words[4].toUpperCase(Locale.ROOT)) : Direction.UP;
        // The hit point is always the block's center, whatever the face, where a real click
        // carries the exact point it struck on that face.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return gameMode.useItemOn(actor, actor.level(), stack, InteractionHand.MAIN_HAND, hit);
    }

    private String attack(Entity target) {
        if (target == null) {
            return "no such entity";
        }
        InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(actor, actor.level(), InteractionHand.MAIN_HAND, target,
                new EntityHitResult(target, target.position()));
        if (result != InteractionResult.PASS) {
            return "refused (" + result + ")";
        }
        // Damage is the attack damage attribute alone, unlike the game's player attack, which also
        // scales it by the attack cooldown and adds critical hits, enchantment damage and
        // knockback.
        float damage = (float) actor.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(actor.level(), actor.damageSources().source(DamageTypes.PLAYER_ATTACK, actor, actor), damage);
        if (hurt) {
            // A hit that lands costs the attacker food, as the player's attack does.
            actor.causeFoodExhaustion(0.1F);
        }
        return hurt ? "hit for " + damage : "no damage";
    }

    private static BlockPos blockPos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** A key by its letter or digit, or space or escape. */
    private static int keyCode(String key) {
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "escape" -> 256;
            case "space" -> 32;
            // Other names use only their first character, uppercased, which is the GLFW key code
            // for a letter or digit; so enter gives the code of E, 69.
            default -> Character.toUpperCase(key.charAt(0));
        };
    }

    private String levelNames() {
        StringBuilder names = new StringBuilder();
        for (ServerLevel level : server.getAllLevels()) {
            names.append(names.isEmpty() ? "" : ", ").append(level.dimension().identifier());
        }
        return names.toString();
    }

    /** Copies what is printed to the console and keeps it for run()'s answer. */
    private static final class Tee extends OutputStream {
        private final OutputStream console;
        private final OutputStream copy;

        Tee(OutputStream console, OutputStream copy) {
            this.console = console;
            this.copy = copy;
        }

        @Override
        public void write(int b) throws IOException {
            console.write(b);
            copy.write(b);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            console.write(bytes, offset, length);
            copy.write(bytes, offset, length);
        }

        @Override
        public void flush() throws IOException {
            console.flush();
        }
    }
}
