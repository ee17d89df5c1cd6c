// Stand-in for the host's Style: colour, formatting flags and click/hover events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * No equals here, unlike the game's Style: styles with equal values compare unequal.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(ChatFormatting newColor) {
        return new Style(newColor, bold, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, underlined, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, underlined, clickEvent, event);
    }

    /** A colour replaces the colour; a format sets its flag. */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return withColor(format);
        }
        if (format == ChatFormatting.BOLD) {
            return new Style(color, true, underlined, clickEvent, hoverEvent);
        }
        // Other formats, RESET included, come back unchanged; the game's Style sets their flag, or
        // returns EMPTY for RESET.
        return this;
    }

    /** This style's set values over the given parent's. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
