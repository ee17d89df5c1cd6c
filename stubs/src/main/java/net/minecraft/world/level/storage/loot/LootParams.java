// Stand-in for the host's LootParams: the level, parameters and luck one loot roll is made with.
// create() checks the parameters against the set as the host does: a missing required one or an
// unknown one throws.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    /**
     * The stored values cannot be read back in this stub; the game's LootParams exposes them to
     * loot functions and conditions.
     */
    private final Map<LootContextParam<?>, Object> parameters;
    private final float luck;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> parameters, float luck) {
        this.level = level;
        this.parameters = Map.copyOf(parameters);
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public float getLuck() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> parameters = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> parameter, T value) {
            parameters.put(parameter, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> parameter, T value) {
            if (value == null) {
                parameters.remove(parameter);
            } else {
                parameters.put(parameter, value);
            }
            return this;
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> parameter : parameters.keySet()) {
                if (!set.getAllowed().contains(parameter)) {
                    throw new IllegalArgumentException("Parameter not allowed in this set: " + parameter);
                }
            }
            for (LootContextParam<?> parameter : set.getRequired()) {
                if (!parameters.containsKey(parameter)) {
                    throw new IllegalArgumentException("Missing required parameter: " + parameter);
                }
            }
            return new LootParams(level, parameters, luck);
        }
    }
}
