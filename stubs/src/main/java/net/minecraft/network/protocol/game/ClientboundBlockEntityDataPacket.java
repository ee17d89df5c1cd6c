// Stand-in for the host's ClientboundBlockEntityDataPacket: a block entity's position and the
// update tag it hands to watching clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    /** Takes the block entity's update tag now, with its level's registries. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        Level level = blockEntity.getLevel();
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(),
                blockEntity.getUpdateTag(level == null ? null : level.registryAccess()));
    }
}
