// Stand-in for the host's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) {
        this.contents = contents;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        this.style = newStyle.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style merged = this.style;
        for (ChatFormatting format : formats) {
            merged = merged.applyFormat(format);
        }
        this.style = merged;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contents.text());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String toString() {
        // This stub gives the plain text. The game's toString instead shows the contents, style
        // and siblings.
        return getString();
    }

    interface Contents {
        String text();
    }

    record Literal(String value) implements Contents {
        @Override
        public String text() {
            return value;
        }
    }

    record Translatable(String key, Object[] args) implements Contents {
        @Override
        public String text() {
            return Language.format(key, args);
        }
    }
}
