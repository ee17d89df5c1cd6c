/*
 * Client record of which entity ids are burning, each stored with an expiry tick on a local tick
 * counter. apply sets or clears an entry, tick advances the counter and drops expired entries, and
 * isBurning compares against the counter. clearAll wipes the entries and the counter together, so
 * the old expiries never outlive their counter.
 */
package com.brivibex.client.wildfire;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WildfireClientData {
    private static final Map<Integer, Integer> BURNING_UNTIL_TICK = new HashMap<>();
    private static int clientTick;

    private WildfireClientData() {
    }

    public static void tick() {
        clientTick++;
        Iterator<Map.Entry<Integer, Integer>> iterator = BURNING_UNTIL_TICK.entrySet().iterator();
        while (iterator.hasNext()) {
            // An entry is removed once its expiry tick is less than or equal to the current tick,
            // matching the strict greater-than test in isBurning.
            if (iterator.next().getValue() <= clientTick) {
                iterator.remove();
            }
        }
    }

    public static void apply(int entityId, int ticks) {
        if (ticks <= 0) {
            BURNING_UNTIL_TICK.remove(entityId);
            return;
        }
        // Adds 5 ticks of slack: at clientTick 100, a duration of 40 expires at 145.
        BURNING_UNTIL_TICK.put(entityId, clientTick + ticks + 5);
    }

    public static boolean isBurning(int entityId) {
        // A missing id maps to 0, which is never above clientTick, so unknown entities read as not
        // burning.
        return BURNING_UNTIL_TICK.getOrDefault(entityId, 0) > clientTick;
    }

    public static void clearAll() {
        BURNING_UNTIL_TICK.clear();
        clientTick = 0;
    }
}
