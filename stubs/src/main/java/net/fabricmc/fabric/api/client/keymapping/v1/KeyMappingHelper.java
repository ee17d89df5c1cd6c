// Stand-in for the key mapping helper: records a mod's key mapping among the registered ones and
// returns it.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MOD_KEY_MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        synchronized (MOD_KEY_MAPPINGS) {
            // Only the same object is refused; Fabric also rejects another mapping with an equal
            // name.
            for (KeyMapping existing : MOD_KEY_MAPPINGS) {
                if (existing == keyMapping) {
                    throw new IllegalArgumentException("Key mapping " + keyMapping.getName() + " is already registered");
                }
            }
            MOD_KEY_MAPPINGS.add(keyMapping);
        }
        return keyMapping;
    }

    public static List<KeyMapping> registered() {
        synchronized (MOD_KEY_MAPPINGS) {
            return List.copyOf(MOD_KEY_MAPPINGS);
        }
    }
}
