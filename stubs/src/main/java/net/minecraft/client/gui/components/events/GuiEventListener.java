// Stand-in for the host's GUI input receiver: mouse and text input, each answering whether it
// took the event.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        return false;
    }

    default boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    default boolean mouseDragged(MouseButtonEvent click, double dragX, double dragY) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default boolean charTyped(char character) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
