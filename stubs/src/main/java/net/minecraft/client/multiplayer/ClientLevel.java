// Stand-in for the host's client level: the client's view of the level its player is in, in the
// integrated world. It is client-side; blocks and heights are read from the server level (the
// chunks the server would send).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(serverLevel.dimension(), serverLevel.registryAccess(), true);
        this.serverLevel = serverLevel;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return serverLevel.getHeight(type, x, z);
    }

    @Override
    public int getMinY() {
        return serverLevel.getMinY();
    }
}
