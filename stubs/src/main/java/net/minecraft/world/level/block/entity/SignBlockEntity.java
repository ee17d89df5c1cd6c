// Stand-in for the host's SignBlockEntity: a sign's front and back text and whether it is waxed,
// loaded from saved data (front_text and back_text with their messages, color and
// has_glowing_text; is_waxed).
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.SIGN, pos, state);
    }

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean setText(SignText text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        // The game's sign returns false and changes nothing when the same text object is set
        // again; this stub always marks the entity changed and returns true.
        setChanged();
        return true;
    }

    public SignText getFrontText() {
        return frontText;
    }

    public boolean setWaxed(boolean waxed) {
        if (this.waxed == waxed) {
            return false;
        }
        this.waxed = waxed;
        setChanged();
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        frontText = input.child("front_text").map(SignBlockEntity::readText).orElseGet(SignText::new);
        backText = input.child("back_text").map(SignBlockEntity::readText).orElseGet(SignText::new);
        waxed = input.getBooleanOr("is_waxed", false);
    }

    /** One face: its colour, glow and up to four plain-text lines. */
    private static SignText readText(ValueInput input) {
        SignText text = new SignText()
                .setColor(DyeColor.byName(input.getStringOr("color", "black"), DyeColor.BLACK))
                .setHasGlowingText(input.getBooleanOr("has_glowing_text", false));
        // Each line is read as a plain string and wrapped as literal text, where the game decodes
        // each line as a text component.
        List<String> messages = input.read("messages", Codec.STRING.listOf()).orElse(List.of());
        for (int line = 0; line < Math.min(SignText.LINES, messages.size()); line++) {
            text = text.setMessage(line, Component.literal(messages.get(line)));
        }
        return text;
    }
}
