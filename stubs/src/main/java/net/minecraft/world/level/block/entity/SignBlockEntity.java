// Stand-in for the host's SignBlockEntity: a sign's front and back text and whether it is waxed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean setText(SignText text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        setChanged();
        return true;
    }

    public boolean setWaxed(boolean waxed) {
        if (this.waxed == waxed) {
            return false;
        }
        this.waxed = waxed;
        setChanged();
        return true;
    }
}
