// Stand-in for the HUD element registry: an ordered list of layers, the host's own first; a mod
// element is attached right after a named layer. The HUD paints them in list order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Entry> ELEMENTS = new ArrayList<>();

    static {
        for (Identifier id : VanillaHudElements.ORDER) {
            ELEMENTS.add(new Entry(id, null));
        }
    }

    private HudElementRegistry() {
    }

    public static synchronized void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
        int index = indexOf(afterThis);
        if (index < 0) {
            throw new IllegalArgumentException("No HUD element " + afterThis);
        }
        if (indexOf(id) >= 0) {
            throw new IllegalArgumentException("HUD element " + id + " is already registered");
        }
        ELEMENTS.add(index + 1, new Entry(id, element));
    }

    /** Every layer in painting order; a host layer has no element (the HUD paints it itself). */
    public static synchronized List<Entry> elements() {
        return List.copyOf(ELEMENTS);
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public record Entry(Identifier id, HudElement element) {
    }
}
