// Stand-in for the host's SignText: the four lines, colour and glow of one sign face. Each setter
// returns a changed copy.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/**
 * Unlike the game's SignText, keeps no filtered lines, and setColor and setHasGlowingText return a
 * new object even for an unchanged value.
 */
public final class SignText {
    public static final int LINES = 4;

    private final Component[] messages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyLines(), DyeColor.BLACK, false);
    }

    private SignText(Component[] messages, DyeColor color, boolean hasGlowingText) {
        this.messages = messages;
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyLines() {
        Component[] lines = new Component[LINES];
        Arrays.fill(lines, Component.empty());
        return lines;
    }

    public SignText setMessage(int line, Component message) {
        Component[] changed = messages.clone();
        changed[line] = message;
        return new SignText(changed, color, hasGlowingText);
    }

    public Component getMessage(int line) {
        return messages[line];
    }

    public SignText setColor(DyeColor color) {
        return new SignText(messages, color, hasGlowingText);
    }

    public SignText setHasGlowingText(boolean hasGlowingText) {
        return new SignText(messages, color, hasGlowingText);
    }
}
