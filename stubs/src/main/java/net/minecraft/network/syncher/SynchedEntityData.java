// Stand-in for the host's SynchedEntityData: the values an entity shares with clients, defined per
// class with ids that follow the superclass's; a set that changes a value tells the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;

    private SynchedEntityData(Entity entity, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.entity = entity;
        this.accessors = accessors;
        this.values = values;
    }

    /** A new id for the class: one past the highest id of the class and its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
                if (ID_COUNTS.containsKey(type)) {
                    id = ID_COUNTS.get(type) + 1;
                    break;
                }
            }
        }
        ID_COUNTS.put(owner, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Object value = values[accessor.id()];
        if (value == null) {
            throw new IllegalArgumentException("Undefined data item " + accessor.id() + " for " + entity);
        }
        return (T) value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = values[accessor.id()];
        if (old == null) {
            throw new IllegalArgumentException("Undefined data item " + accessor.id() + " for " + entity);
        }
        if (force || !old.equals(value)) {
            values[accessor.id()] = accessor.serializer().copy(value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /**
     * A copy of every value by id (null where none is defined), as the server sends them to the
     * clients that track the entity.
     */
    @SuppressWarnings("unchecked")
    public Object[] getAllValues() {
        Object[] copy = new Object[values.length];
        for (int id = 0; id < values.length; id++) {
            if (values[id] != null) {
                copy[id] = ((EntityDataAccessor<Object>) accessors[id]).serializer().copy(values[id]);
            }
        }
        return copy;
    }

    /** Takes a value the server sent for the id, as a client's copy of the entity does; a change tells the entity. */
    @SuppressWarnings("unchecked")
    public void assignValue(int id, Object value) {
        set((EntityDataAccessor<Object>) accessors[id], value);
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            accessors.put(accessor.id(), accessor);
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            EntityDataAccessor<?>[] accessorArray = new EntityDataAccessor<?>[size];
            Object[] array = new Object[size];
            accessors.forEach((id, accessor) -> accessorArray[id] = accessor);
            values.forEach((id, value) -> array[id] = value);
            return new SynchedEntityData(entity, accessorArray, array);
        }
    }
}
