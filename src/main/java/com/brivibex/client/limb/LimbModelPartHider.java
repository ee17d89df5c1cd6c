/*
 * Hides model parts that belong to missing limbs by reflecting over the model's ModelPart fields,
 * from its class up through each superclass, and over the named children nested inside those
 * parts. Field and child names are mapped to a LimbSection, and a part is hidden when that
 * section's bit is set in the mask. hide first makes recognised parts visible again, so parts
 * hidden for an earlier mask on a reused model are restored. It then returns only the parts it
 * turned invisible.
 */
package com.brivibex.client.limb;

import com.brivibex.limb.LimbSection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

public final class LimbModelPartHider {
    private LimbModelPartHider() {
    }

    /**
     * An empty list is returned for a null model or a zero mask; in the zero case the visibility
     * reset has still run.
     */
    public static List<ModelPart> hide(EntityModel<?> model, int missingMask) {
        List<ModelPart> changed = new ArrayList<>();
        if (model == null) {
            return changed;
        }
        setKnownPartsVisible(model);
        if (missingMask == 0) {
            return changed;
        }
        // Walks the class hierarchy because getDeclaredFields returns only the fields declared by
        // that exact class, not inherited ones.
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                LimbSection section = sectionForName(field.getName());
                // e.g. a field named leftArm maps to LEFT_ARM and is hidden only if the mask has
                // LEFT_ARM's bit set.
                if (section == null || (missingMask & section.bit()) == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    ModelPart part = (ModelPart) field.get(model);
                    if (part == null) {
                        continue;
                    }
                    // Already hidden parts are not added again, so a part reached both as a field
                    // and as a named child appears in the list once.
                    if (part.visible) {
                        part.visible = false;
                        changed.add(part);
                    }
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    // If this part cannot be read, the limb simply keeps rendering.
                }
            }
        }
        hideNamedChildren(model, missingMask, changed);
        return changed;
    }

    /**
     * Fields are reset only when their name maps to a section, but every named child under every
     * ModelPart field is made visible, whatever its name.
     */
    public static void setKnownPartsVisible(EntityModel<?> model) {
        visitKnownParts(model, part -> part.visible = true);
        visitNamedChildren(model, part -> part.visible = true);
    }

    private static void visitKnownParts(EntityModel<?> model, Consumer<ModelPart> consumer) {
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType())
                        || sectionForName(field.getName()) == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    ModelPart part = (ModelPart) field.get(model);
                    if (part != null) {
                        consumer.accept(part);
                    }
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    // Skip parts that cannot be read; the other fields are still visited.
                }
            }
        }
    }

    private static void hideNamedChildren(EntityModel<?> model, int missingMask, List<ModelPart> changed) {
        visitNamedChildren(model, (name, part) -> {
            LimbSection section = sectionForName(name);
            if (section == null || (missingMask & section.bit()) == 0 || !part.visible) {
                return;
            }
            part.visible = false;
            changed.add(part);
        });
    }

    private static void visitNamedChildren(EntityModel<?> model, Consumer<ModelPart> consumer) {
        visitNamedChildren(model, (name, part) -> consumer.accept(part));
    }

    /**
     * Every ModelPart field serves as a root here, whether or not its own name maps to a section,
     * so limbs nested under a root or body part are still reached.
     */
    private static void visitNamedChildren(EntityModel<?> model, NamedPartConsumer consumer) {
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    ModelPart root = (ModelPart) field.get(model);
                    if (root != null) {
                        visitModelPartChildren(root, consumer);
                    }
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    // Skip parts that cannot be read.
                }
            }
        }
    }

    /**
     * Reads each Map-typed field declared on ModelPart and treats String-keyed ModelPart values as
     * named children, recursing depth-first so each child is visited before its own children.
     */
    private static void visitModelPartChildren(ModelPart part, NamedPartConsumer consumer) {
        for (Field field : ModelPart.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(part);
                if (!(value instanceof Map<?, ?> children)) {
                    continue;
                }
                for (Map.Entry<?, ?> entry : children.entrySet()) {
                    if (entry.getKey() instanceof String name && entry.getValue() instanceof ModelPart child) {
                        consumer.accept(name, child);
                        visitModelPartChildren(child, consumer);
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException exception) {
                // Best-effort fallback for unusual model wrappers.
            }
        }
    }

    /**
     * Names are lower-cased first, so camelCase and snake_case fields both match; front legs count
     * as arms and hind legs as legs, which covers four-legged models.
     */
    private static LimbSection sectionForName(String name) {
        String normalized = name.toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "head" -> LimbSection.HEAD;
            case "left_arm", "leftarm", "left_front_leg", "leftfrontleg" -> LimbSection.LEFT_ARM;
            case "right_arm", "rightarm", "right_front_leg", "rightfrontleg" -> LimbSection.RIGHT_ARM;
            case "left_leg", "leftleg", "left_hind_leg", "lefthindleg" -> LimbSection.LEFT_LEG;
            case "right_leg", "rightleg", "right_hind_leg", "righthindleg" -> LimbSection.RIGHT_LEG;
            default -> null;
        };
    }

    @FunctionalInterface
    private interface NamedPartConsumer {
        void accept(String name, ModelPart part);
    }
}
