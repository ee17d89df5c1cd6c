// Stand-in for the host's ServerLevel: a level run by the server. It knows its server and dimension
// key, keeps its players, saved data (under the world folder), chunk tickets, weather and world
// spawn; the overworld's biomes come from a multi-noise biome source of the overworld preset. Its tick loads (and the first time generates) the chunks near players, runs the block
// world, now and then spawns monsters naturally near players, and then every entity that is not riding (riders tick with their vehicle). Sounds reach
// players within range and are printed for them; particles are counted.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage;
    private final Map<String, Integer> particleCounts = new HashMap<>();
    /** Chunks within this many chunks of a player load. */
    private static final int PLAYER_CHUNK_RADIUS = 2;
    /** Ticks between natural spawn tries. */
    public static final int NATURAL_SPAWN_INTERVAL = 20;
    /** Chunks generated so far (packed chunk positions); the stand-in world is new on each start. */
    private final java.util.Set<Long> generatedChunks = new java.util.HashSet<>();
    private LevelData.RespawnData respawnData;
    private boolean thundering;
    /** The overworld's biome source, null in other levels; its noise is not run and answers plains. */
    private final MultiNoiseBiomeSource biomeSource;
    private final Climate.Sampler sampler = new Climate.Sampler() {
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        // The overworld keeps its saved data in <world>/data, other dimensions under dimensions/<ns>/<path>/data.
        this.dataStorage = new DimensionDataStorage(dimension.equals(Level.OVERWORLD) ? server.getWorldPath().resolve("data")
                : server.getWorldPath().resolve("dimensions").resolve(dimension.identifier().getNamespace())
                        .resolve(dimension.identifier().getPath()).resolve("data"));
        this.respawnData = new LevelData.RespawnData(dimension, BlockPos.ZERO, 0.0F, 0.0F);
        if (dimension.equals(Level.OVERWORLD)) {
            Registry<Biome> biomes = server.registryAccess().getOrCreateRegistry(Registries.BIOME);
            Holder<Biome> plains = Biomes.register(biomes, Biomes.PLAINS);
            this.biomeSource = new MultiNoiseBiomeSource(MultiNoiseBiomeSourceParameterLists.OVERWORLD,
                    MultiNoiseBiomeSourceParameterLists.OVERWORLD_BIOMES.stream().map(key -> Biomes.register(biomes, key)).toList(),
                    quart -> plains);
        } else {
            this.biomeSource = null;
        }
    }

    /** The overworld asks its biome source at the quart position (a 4-block cell); other levels keep the level's lookup. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomeSource == null ? super.getBiome(pos)
                : biomeSource.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, sampler);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return server.getWorldSeed();
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    /** The overworld's time of day clock: game ticks of the overworld. */
    public long getOverworldClockTime() {
        return server.overworld().getGameTime();
    }

    public boolean isThundering() {
        return thundering;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    /** Every position of the level is loaded and ticking in the stand-in, inside the build height. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    // ---- players ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        addFreshEntity(player);
        chunkSource.move(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        entities.remove(player);
    }

    public <T extends Entity> T getNearestEntity(List<? extends T> candidates, double x, double y, double z) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double distance = candidate.distanceToSqr(x, y, z);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    // ---- ticking ----

    /**
     * One server tick of this level: chunks around players load (a chunk loaded for the first time
     * is generated now, and CHUNK_LOAD tells so), then blocks, then entities, then removed
     * entities leave.
     */
    public void tick() {
        for (ServerPlayer player : players()) {
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                    int chunkX = (player.blockPosition().getX() >> 4) + dx;
                    int chunkZ = (player.blockPosition().getZ() >> 4) + dz;
                    if (generatedChunks.add(net.minecraft.world.level.ChunkPos.pack(chunkX, chunkZ))) {
                        net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.invoker()
                                .onChunkLoad(this, getChunk(chunkX, chunkZ), true);
                    }
                }
            }
        }
        tickBlocks();
        if (getGameTime() % NATURAL_SPAWN_INTERVAL == 0) {
            spawnMonstersNaturally();
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || entity.level() != this || entity.isPassenger()) {
                continue;
            }
            entity.tick();
            tickPassengers(entity);
        }
        purgeRemovedEntities();
    }

    /**
     * Natural spawning: each player gets one try at a spot 24..128 blocks away on the surface. A
     * monster spawn entry the biome there takes is picked by weight, and its group spawns where
     * the type's spawn placement and spawn rules accept.
     */
    private void spawnMonstersNaturally() {
        for (ServerPlayer player : players()) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 24.0 + random.nextDouble() * 104.0;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos surface = new BlockPos(x, getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z), z);
            List<net.fabricmc.fabric.api.biome.v1.BiomeModifications.SpawnEntry> entries = net.fabricmc.fabric.api.biome.v1.BiomeModifications
                    .spawnsIn(net.minecraft.world.entity.MobCategory.MONSTER,
                            new net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext(dimension(), getBiome(surface)));
            int roll = random.nextInt(Math.max(1, entries.stream().mapToInt(entry -> entry.weight()).sum()));
            for (var entry : entries) {
                roll -= entry.weight();
                if (roll >= 0) {
                    continue;
                }
                BlockPos pos = new BlockPos(x, getHeight(SpawnPlacements.getHeightmapType(entry.type()), x, z), z);
                int count = entry.minGroupSize() + random.nextInt(entry.maxGroupSize() - entry.minGroupSize() + 1);
                for (int i = 0; i < count && SpawnPlacements.isSpawnPositionOk(entry.type(), this, pos)
                        && SpawnPlacements.checkSpawnRules(entry.type(), this, EntitySpawnReason.NATURAL, pos, random); i++) {
                    entry.type().spawn(this, pos, EntitySpawnReason.NATURAL);
                }
                break;
            }
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    // ---- effects for players ----

    @Override
    protected void soundPlayed(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (ServerPlayer player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) <= range * range) {
                player.hearSound(sound, source, volume, pitch);
            }
        }
    }

    /** Sends particles to players; the stand-in counts them by type. Returns the players reached. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        particleCounts.merge(String.valueOf(particle), count, Integer::sum);
        int reached = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= 512.0 * 512.0) {
                reached++;
            }
        }
        return reached;
    }

    /** Sends particles to one player only; the stand-in counts them. True when the player is in this level. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        if (player.level() != this) {
            return false;
        }
        particleCounts.merge(String.valueOf(particle), count, Integer::sum);
        return true;
    }

    /** A game event for vibration listeners; the stand-in has none. */
    public void gameEvent(Entity entity, Holder<?> event, BlockPos pos) {
    }

    /**
     * An explosion: living entities within twice the power take damage falling off with distance
     * and are pushed away. Blocks are left standing (terrain stays minimal).
     */
    public void explode(Entity source, double x, double y, double z, float power, Level.ExplosionInteraction interaction) {
        double radius = power * 2.0;
        Vec3 center = new Vec3(x, y, z);
        AABB area = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity entity : getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            double distance = Math.sqrt(entity.distanceToSqr(center)) / radius;
            if (distance > 1.0) {
                continue;
            }
            double impact = 1.0 - distance;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * radius + 1.0);
            entity.hurtServer(this, entity.damageSources().explosion(source), damage);
            Vec3 push = entity.position().subtract(center);
            if (push.lengthSqr() > 1.0E-6) {
                entity.push(push.normalize().x * impact, impact * 0.5, push.normalize().z * impact);
            }
        }
        playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
