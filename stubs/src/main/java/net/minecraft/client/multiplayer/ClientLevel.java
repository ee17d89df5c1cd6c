// Stand-in for the host's client level: the client's view of the level its player is in, in the
// integrated world. It is client-side; blocks, block entities and heights are read from the server
// level (the chunks the server would send). Entities are copies: the client keeps one of each
// server entity within its type's tracking range of the player, made from the same type for this
// level with the same id, and brings it up to date each tick, as the server's entity updates would.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final Level serverLevel;
    /** The copy of each tracked server entity, by the server entity. */
    private final Map<Entity, Tracked> tracked = new LinkedHashMap<>();

    public ClientLevel(Level serverLevel) {
        super(serverLevel.dimension(), serverLevel.registryAccess(), true);
        this.serverLevel = serverLevel;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public Collection<BlockEntity> getBlockEntities() {
        return serverLevel.getBlockEntities();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return serverLevel.getHeight(type, x, z);
    }

    @Override
    public int getMinY() {
        return serverLevel.getMinY();
    }

    // ---- Host hooks ----

    /** Whether this is the client's view of the given server level. */
    public boolean views(Level level) {
        return serverLevel == level;
    }

    /**
     * What the server sends about its entities around the viewer (the server player the client
     * plays as; the client's own player stands for it). A copy goes when its entity was removed,
     * left this level or moved out of range, and a new one comes for each entity that came within
     * range (a type that makes nothing, as a player's, is not copied). Each copy takes the
     * server's position, rotation, motion and age, its fire, and the synched values that changed
     * since they were last sent; then each copy, and the client's player, rides the copy of what
     * its entity rides. A copy that the client's player steers keeps its own position and motion:
     * the client moves it by the rider's input, and the server's replies correct it.
     */
    public void updateEntities(Entity viewer, LocalPlayer player) {
        for (Iterator<Tracked> it = tracked.values().iterator(); it.hasNext();) {
            Tracked entry = it.next();
            if (!inRange(entry.source, viewer)) {
                entry.copy.discard();
                it.remove();
            }
        }
        for (Entity source : serverLevel.getAllEntities()) {
            if (source == viewer || tracked.containsKey(source) || !inRange(source, viewer)) {
                continue;
            }
            Entity copy = source.getType().create(this, EntitySpawnReason.LOAD);
            if (copy != null) {
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                tracked.put(source, new Tracked(source, copy));
                addFreshEntity(copy);
            }
        }
        for (Tracked entry : tracked.values()) {
            if (entry.copy.getControllingPassenger() != player) {
                Entity source = entry.source;
                entry.copy.setPos(source.getX(), source.getY(), source.getZ());
                entry.copy.xo = source.xo;
                entry.copy.yo = source.yo;
                entry.copy.zo = source.zo;
                entry.copy.setYRot(source.getYRot());
                entry.copy.setXRot(source.getXRot());
                entry.copy.yRotO = source.yRotO;
                entry.copy.xRotO = source.xRotO;
                entry.copy.setDeltaMovement(source.getDeltaMovement());
                entry.copy.setOnGround(source.onGround());
                entry.copy.tickCount = source.tickCount;
            }
            entry.copy.setRemainingFireTicks(entry.source.getRemainingFireTicks());
            Object[] values = entry.source.getEntityData().getAllValues();
            for (int id = 0; id < values.length; id++) {
                if (values[id] != null && !(id < entry.sent.length && Objects.equals(values[id], entry.sent[id]))) {
                    entry.copy.getEntityData().assignValue(id, values[id]);
                }
            }
            entry.sent = values;
        }
        for (Tracked entry : tracked.values()) {
            ride(entry.copy, copyOf(entry.source.getVehicle(), viewer, player));
        }
        ride(player, copyOf(viewer.getVehicle(), viewer, player));
        purgeRemovedEntities();
    }

    /**
     * One client tick of what the client simulates itself: its own player, and the vehicle it
     * steers, which moves by the rider's input before the rider, riding, sits on it. The other
     * copies are not simulated here: they take their state from the server in updateEntities.
     */
    public void tickEntities(LocalPlayer player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null) {
            player.tick();
            return;
        }
        if (vehicle.getControllingPassenger() == player) {
            vehicle.tick();
        }
        player.rideTick();
    }

    /** Within the type's tracking range of the viewer, horizontally, in this level. */
    private boolean inRange(Entity source, Entity viewer) {
        if (source.isRemoved() || source.level() != serverLevel || viewer.level() != serverLevel) {
            return false;
        }
        double range = source.getType().clientTrackingRange() * 16.0;
        double dx = source.getX() - viewer.getX();
        double dz = source.getZ() - viewer.getZ();
        return dx * dx + dz * dz <= range * range;
    }

    /** The client's entity for a server entity: the client's player for the viewer, else its copy (null when not tracked). */
    private Entity copyOf(Entity source, Entity viewer, LocalPlayer player) {
        if (source == null) {
            return null;
        }
        if (source == viewer) {
            return player;
        }
        Tracked entry = tracked.get(source);
        return entry != null ? entry.copy : null;
    }

    private static void ride(Entity passenger, Entity vehicle) {
        if (passenger.getVehicle() == vehicle) {
            return;
        }
        passenger.stopRiding();
        if (vehicle != null) {
            passenger.startRiding(vehicle, true, false);
        }
    }

    /** A server entity, its copy here and the synched values last sent to the copy. */
    private static final class Tracked {
        private final Entity source;
        private final Entity copy;
        private Object[] sent = new Object[0];

        private Tracked(Entity source, Entity copy) {
            this.source = source;
            this.copy = copy;
        }
    }
}
