// Stand-in for the level render events: BEFORE_GIZMOS runs once per rendered level frame
// (Minecraft.renderLevel), listeners in registration order.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = EventFactory.createArrayBacked(BeforeGizmos.class, listeners -> context -> {
        for (BeforeGizmos listener : listeners) {
            listener.beforeGizmos(context);
        }
    });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface BeforeGizmos {
        void beforeGizmos(LevelRenderContext context);
    }
}
