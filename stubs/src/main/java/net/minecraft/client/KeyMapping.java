// Stand-in for the host's key mapping: a named binding to a key code that counts presses; each
// consumeClick() takes one queued press. click(key) is what the keyboard handler calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final Category category;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /**
     * Queues one press on every mapping bound to the key, as a key-down of that key does. Returns
     * the mappings that took it.
     */
    public static List<KeyMapping> click(int keyCode) {
        return click(InputConstants.Type.KEYSYM, keyCode);
    }

    /** The same for a key of the given kind (a mouse button for MOUSE). */
    public static List<KeyMapping> click(InputConstants.Type type, int code) {
        List<KeyMapping> clicked = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) {
                if (mapping.type == type && mapping.key == code) {
                    mapping.clickCount++;
                    clicked.add(mapping);
                }
            }
        }
        return clicked;
    }

    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(Identifier id) {
            synchronized (CATEGORIES) {
                for (Category category : CATEGORIES) {
                    if (category.id.equals(id)) {
                        throw new IllegalArgumentException("Category '" + id + "' is already registered.");
                    }
                }
                Category category = new Category(id);
                CATEGORIES.add(category);
                return category;
            }
        }
    }
}
