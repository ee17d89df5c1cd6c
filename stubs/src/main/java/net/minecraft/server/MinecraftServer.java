// Stand-in for the host's MinecraftServer: an integrated server with a game folder (the world
// lives in <game>/world), its levels by dimension key, the player list, commands, game rules, the
// classpath resources and a task queue. The launcher drives it:
//   new MinecraftServer(gameFolder)   - the server (data-driven registries read from the classpath data/)
//   createLevel(key)                  - a level (the first one, or Level.OVERWORLD, is the overworld)
//   addPlayer(name, uuid)             - a player joins the overworld at its spawn
//   tickServer()                      - one tick: queued tasks, every level, then END_SERVER_TICK
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class MinecraftServer {
    private final Path gameDirectory;
    private final Path worldPath;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Services services = new Services(new ProfileResolver.Cached(this));
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(this::getResourceManager);
    private ResourceManager resourceManager = new ClasspathResourceManager();
    private RecipeManager recipeManager;
    private Commands commands;
    private long worldSeed;
    private int tickCount;

    public MinecraftServer(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.worldPath = gameDirectory.resolve("world");
        loadDataRegistries();
    }

    // ---- launcher hooks ----

    /** Creates the level of a dimension (once) and keeps it by key. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    /** A player joins: placed in the overworld at its spawn and added to the player list. */
    public ServerPlayer addPlayer(String name, UUID uuid) {
        ServerLevel overworld = overworld();
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(uuid, name));
        playerList.placeNewPlayer(player, overworld);
        return player;
    }

    /** One server tick: runs queued tasks, ticks every level, then the end-of-tick listeners. */
    public void tickServer() {
        tickCount++;
        runAllTasks();
        for (ServerLevel level : levels.values().toArray(ServerLevel[]::new)) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runAllTasks();
    }

    /** The /reload command: the data packs are read again, then the mods hear of it. */
    public void reloadResources() {
        setResourceManager(new ClasspathResourceManager());
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resourceManager, true);
    }

    /** Replaces the data resources (a data pack reload). */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        loadDataRegistries();
    }

    /**
     * Fills the data-driven registries from data/<namespace>/damage_type/*.json (message_id,
     * exhaustion) and data/<namespace>/enchantment/*.json (max_level); entries already present stay.
     * The recipes are read anew.
     */
    private void loadDataRegistries() {
        recipeManager = new RecipeManager(resourceManager);
        Registry<DamageType> damageTypes = registryAccess.getOrCreateRegistry(Registries.DAMAGE_TYPE);
        readJson("damage_type", (id, json) -> {
            ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, id);
            if (damageTypes.get(key).isEmpty()) {
                Registry.register(damageTypes, key, new DamageType(
                        json.has("message_id") ? json.get("message_id").getAsString() : id.getPath(),
                        json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
            }
        });
        Registry<Enchantment> enchantments = registryAccess.getOrCreateRegistry(Registries.ENCHANTMENT);
        readJson("enchantment", (id, json) -> {
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, id);
            if (enchantments.get(key).isEmpty()) {
                Registry.register(enchantments, key, new Enchantment(json.has("max_level") ? json.get("max_level").getAsInt() : 1));
            }
        });
    }

    private void readJson(String folder, BiConsumer<Identifier, JsonObject> consumer) {
        resourceManager.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - ".json".length());
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                consumer.accept(Identifier.fromNamespaceAndPath(file.getNamespace(), path), JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                System.err.println("Could not read " + file + ": " + e);
            }
        });
    }

    // ---- what the mod reads ----

    public ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        return overworld != null ? overworld : levels.values().stream().findFirst().orElse(null);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The command dispatcher, built (and so registered through the registration callback) on first use. */
    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext());
        }
        return commands;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureManager =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager(this::getResourceManager);

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public Services services() {
        return services;
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public long getWorldSeed() {
        return worldSeed;
    }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    private void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
