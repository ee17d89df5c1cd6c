// Stand-in for the host's text field: holds a value capped at a maximum length, takes typed text
// while focused and tells its responder after every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        String capped = newValue.length() > maxLength ? newValue.substring(0, maxLength) : newValue;
        if (!capped.equals(value)) {
            value = capped;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A box that is not editable shows its value but takes no typing. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Appends typed text at the cursor, which stays at the end; control characters are dropped. */
    public void insertText(String text) {
        StringBuilder typed = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (character >= ' ' && character != 127) {
                typed.append(character);
            }
        }
        setValue(value + typed);
    }

    @Override
    public boolean charTyped(char character) {
        if (!active || !visible || !editable || !isFocused()) {
            return false;
        }
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    protected void onClick(MouseButtonEvent click, boolean doubled) {
        setFocused(true);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + getWidth(), y + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + getWidth() - 1, y + getHeight() - 1, 0xFF000000);
        graphics.text(font, value + (isFocused() ? "_" : ""), x + 4, y + (getHeight() - 8) / 2, 0xFFE0E0E0);
    }
}
