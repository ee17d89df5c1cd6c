// Stand-in for the host's Level: one dimension's world. Block states live in a map (air where
// nothing was set, or a flat floor the launcher can lay), block entities in a second map and
// entities in a list. setBlock runs the block hooks (onPlace, removal, neighbour shape updates),
// and tickBlocks() runs scheduled ticks, random ticks, block entity tickers and entityInside.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    /** Chance per tick, out of 4096, that a randomly ticking block gets a random tick. */
    private static final int RANDOM_TICKS_PER_4096 = 3;
    /** How deep neighbour shape updates may chain from one change. */
    private static final int MAX_UPDATE_DEPTH = 64;

    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The set blocks of each x/z column by y, for height queries. */
    private final Map<Long, java.util.TreeMap<Integer, BlockState>> columns = new HashMap<>();
    /** Positions whose set state ticks randomly. */
    private final java.util.Set<BlockPos> randomTickers = new java.util.LinkedHashSet<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registryAccess;
    private final WorldBorder worldBorder = new WorldBorder();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>(
            Comparator.comparingLong(ScheduledTick::dueTick).thenComparingLong(ScheduledTick::order));
    // A block already waiting for a tick at a position is not scheduled a second time.
    private final Set<TickKey> pendingTicks = new HashSet<>();
    private final Map<Integer, BlockBreakProgress> breakProgress = new HashMap<>();
    private long tickOrder;
    private long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int minY = -64;
    private int height = 384;
    private int floorTopY = Integer.MIN_VALUE;
    private BlockState floorState;
    private Function<BlockPos, ResourceKey<Biome>> biomeSource = pos -> Biomes.PLAINS;
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The server running this level; null for a level without one (a client level). */
    public MinecraftServer getServer() {
        return null;
    }

    // ---- world shape set up by the launcher ----

    /** Every unset position from the bottom of the world up to topY reads as the given state. */
    public void setFlatFloor(int topY, BlockState state) {
        this.floorTopY = topY;
        this.floorState = state;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getMaxY() {
        return minY + height - 1;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < minY || pos.getY() > getMaxY();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        var registry = registryAccess.getOrCreateRegistry(Registries.BIOME);
        ResourceKey<Biome> key = biomeSource.apply(pos);
        return registry.get(key).<Holder<Biome>>map(holder -> holder)
                .orElseGet(() -> Biomes.register(registry, key));
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** The chunk when it is present (or load is set); null otherwise. */
    public net.minecraft.world.level.chunk.ChunkAccess getChunk(int chunkX, int chunkZ, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
        return load || hasChunk(chunkX, chunkZ) ? getChunk(chunkX, chunkZ) : null;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return floorState != null && pos.getY() <= floorTopY ? floorState : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Stores the state. When the block changes, the old block entity is removed and the old
     * block's removal hook runs; a new entity block gets its block entity. Then the new state's
     * onPlace runs and the six neighbours get a shape update (their updateShape may change them).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        store(key, state);
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (blockChanged) {
            BlockEntity oldEntity = blockEntities.remove(key);
            if (oldEntity != null) {
                oldEntity.setRemoved();
            }
            if (this instanceof ServerLevel serverLevel) {
                old.affectNeighborsAfterRemoval(serverLevel, key, false);
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        } else {
            BlockEntity entity = blockEntities.get(key);
            if (entity != null) {
                entity.setBlockState(state);
            }
        }
        if (getBlockState(key) != state) {
            return true;
        }
        state.onPlace(this, key, old, false);
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateDepth < MAX_UPDATE_DEPTH) {
            updateNeighbourShapes(key, getBlockState(key), flags);
        }
        return true;
    }

    private void store(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        columns.computeIfAbsent(ChunkPos.pack(pos.getX(), pos.getZ()), k -> new java.util.TreeMap<>()).put(pos.getY(), state);
        if (state.isRandomlyTicking()) {
            randomTickers.add(pos);
        } else {
            randomTickers.remove(pos);
        }
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState changed, int flags) {
        updateDepth++;
        try {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                if (neighbor.isAir()) {
                    continue;
                }
                BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, changed, random);
                if (updated != neighbor) {
                    setBlock(neighborPos, updated, flags & ~Block.UPDATE_KNOWN_SHAPE);
                }
            }
        } finally {
            updateDepth--;
        }
    }

    /** Replaces the block with air (or with the source's own fluid block for a waterlogged state). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Breaks the block: its drops pop out when asked, then it becomes air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every block entity of the level. */
    public Collection<BlockEntity> getBlockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
    }

    /** The top of a column plus one: the lowest y above every block that counts for the type. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        java.util.TreeMap<Integer, BlockState> column = columns.getOrDefault(ChunkPos.pack(x, z), new java.util.TreeMap<>());
        for (Map.Entry<Integer, BlockState> entry : column.descendingMap().entrySet()) {
            int y = entry.getKey();
            if (floorState != null && y <= floorTopY) {
                break;
            }
            if (countsForHeight(type, entry.getValue())) {
                return y + 1;
            }
        }
        if (floorState != null) {
            for (int y = floorTopY; y >= minY; y--) {
                BlockState state = column.containsKey(y) ? column.get(y) : floorState;
                if (countsForHeight(type, state)) {
                    return y + 1;
                }
            }
        }
        return minY;
    }

    private static boolean countsForHeight(Heightmap.Types type, BlockState state) {
        return switch (type) {
            case WORLD_SURFACE -> !state.isAir();
            case MOTION_BLOCKING -> state.blocksMotion() || !state.getFluidState().isEmpty();
            case MOTION_BLOCKING_NO_LEAVES -> (state.blocksMotion() || !state.getFluidState().isEmpty()) && !state.is(BlockTags.LEAVES);
        };
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        if (pendingTicks.add(new TickKey(pos.immutable(), block))) {
            scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay), tickOrder++));
        }
    }

    /** Block-breaking overlay progress by breaker id; -1 (or anything outside 0..9) clears it. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress > 9) {
            breakProgress.remove(breakerId);
        } else {
            breakProgress.put(breakerId, new BlockBreakProgress(pos.immutable(), progress));
        }
    }

    /** Tells watching clients the block changed; the stand-in's client reads the level directly. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * One tick of the block world: game time advances, due scheduled ticks run, randomly ticking
     * blocks may get a random tick, block entity tickers run and entities standing in a block get
     * its entityInside. The server level calls this from its own tick.
     */
    public void tickBlocks() {
        gameTime++;
        if (!(this instanceof ServerLevel serverLevel)) {
            return;
        }
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().dueTick() <= gameTime) {
            ScheduledTick due = scheduledTicks.poll();
            pendingTicks.remove(new TickKey(due.pos(), due.block()));
            BlockState state = getBlockState(due.pos());
            if (state.is(due.block())) {
                state.tick(serverLevel, due.pos(), random);
            }
        }
        for (BlockPos pos : new ArrayList<>(randomTickers)) {
            if (random.nextInt(4096) < RANDOM_TICKS_PER_4096) {
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) {
                    state.randomTick(serverLevel, pos, random);
                }
            }
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved() || blockEntities.get(blockEntity.getBlockPos()) != blockEntity) {
                continue;
            }
            tickBlockEntity(blockEntity);
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                applyInsideBlocks(entity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    /** Calls entityInside of each block whose space the entity's box overlaps. */
    protected void applyInsideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox();
        BlockPos min = BlockPos.containing(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos max = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                state.entityInside(this, pos.immutable(), entity, InsideBlockEffectApplier.NOOP, false);
                if (entity.isRemoved()) {
                    return;
                }
            }
        }
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        entities.add(entity);
        if (this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, serverLevel);
        }
        return true;
    }

    /** Drops entities that were removed or moved to another level, telling ENTITY_UNLOAD. */
    public void purgeRemovedEntities() {
        entities.removeIf(entity -> {
            boolean dropped = entity.isRemoved() || entity.level() != this;
            if (dropped && this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, serverLevel);
            }
            return dropped;
        });
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid) && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, entity -> true);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** True when the entity's box overlaps no block's collision shape. */
    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    /** True when the box, as the entity would occupy it, overlaps no block's collision shape. */
    public boolean noCollision(Entity entity, AABB box) {
        return noCollision(box);
    }

    public boolean noCollision(AABB box) {
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            for (AABB shape : state.getCollisionShape(this, pos).toAabbs()) {
                AABB placed = new AABB(pos.getX() + shape.minX, pos.getY() + shape.minY, pos.getZ() + shape.minZ,
                        pos.getX() + shape.maxX, pos.getY() + shape.maxY, pos.getZ() + shape.maxZ);
                if (placed.intersects(box)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Casts a ray from the context's start to its end through block collision shapes and returns
     * the first block hit, or a miss at the end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length * 4.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            BlockState state = getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            for (AABB shape : context.getBlockShape(state, this, pos).toAabbs()) {
                AABB placed = new AABB(pos.getX() + shape.minX, pos.getY() + shape.minY, pos.getZ() + shape.minZ,
                        pos.getX() + shape.maxX, pos.getY() + shape.maxY, pos.getZ() + shape.maxZ);
                Optional<Vec3> hit = placed.clip(from, to);
                if (hit.isPresent()) {
                    return new BlockHitResult(hit.get(), nearestFace(placed, hit.get()), pos.immutable(), false);
                }
            }
        }
        Vec3 delta = to.subtract(from);
        return BlockHitResult.miss(to, facingAgainst(delta), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The face a ray moving along delta would enter a block through. */
    private static Direction facingAgainst(Vec3 delta) {
        double ax = Math.abs(delta.x);
        double ay = Math.abs(delta.y);
        double az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) {
            return delta.x > 0 ? Direction.WEST : Direction.EAST;
        }
        if (ay >= az) {
            return delta.y > 0 ? Direction.DOWN : Direction.UP;
        }
        return delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    private static Direction nearestFace(AABB box, Vec3 hit) {
        Direction best = Direction.UP;
        double bestDistance = Double.MAX_VALUE;
        double[] distances = {hit.x - box.minX, box.maxX - hit.x, hit.y - box.minY, box.maxY - hit.y, hit.z - box.minZ, box.maxZ - hit.z};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < faces.length; i++) {
            if (Math.abs(distances[i]) < bestDistance) {
                bestDistance = Math.abs(distances[i]);
                best = faces[i];
            }
        }
        return best;
    }

    // ---- effects for watching players (sound and particles are only recorded) ----

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundPlayed(except, x, y, z, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    /** Where a played sound arrives; the server level shows it to its players. */
    protected void soundPlayed(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** A client-side particle; nothing is drawn by the stand-in. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** A numbered world effect (sound and particles) for watching clients; not drawn here. */
    public void levelEvent(Entity except, int type, BlockPos pos, int data) {
    }

    /** Tells clients an entity event happened; the stand-in's entities act on it directly. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** What an explosion may break or set off. */
    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    public record BlockBreakProgress(BlockPos pos, int progress) {
    }

    private record ScheduledTick(BlockPos pos, Block block, long dueTick, long order) {
    }

    private record TickKey(BlockPos pos, Block block) {
    }
}
