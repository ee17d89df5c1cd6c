/*
 * Keeps the missing-limb bitmask per entity id on the client. A mask of zero removes the entry, so
 * unknown ids and ids with no missing limbs both read as 0.
 */
package com.brivibex.client.limb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LimbClientData {
    private static final Map<Integer, Integer> MISSING_MASK_BY_ENTITY_ID = new ConcurrentHashMap<>();

    private LimbClientData() {
    }

    public static void apply(int entityId, int missingMask) {
        if (missingMask == 0) {
            MISSING_MASK_BY_ENTITY_ID.remove(entityId);
        } else {
            MISSING_MASK_BY_ENTITY_ID.put(entityId, missingMask);
        }
    }

    public static int missingMask(int entityId) {
        return MISSING_MASK_BY_ENTITY_ID.getOrDefault(entityId, 0);
    }
}
