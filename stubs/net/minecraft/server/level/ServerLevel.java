package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

// Stands in for the game's ServerLevel: a flat world, stone below y=64 and air above,
// every chunk loaded, that keeps the blocks set in it.
public class ServerLevel {

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    // Where the host shows each block that changes.
    public Consumer<String> output = line -> { };

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (isLoaded(pos) && pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    // Outside the build height nothing is set, as in the game.
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (!isLoaded(pos)) {
            return false;
        }
        blocks.put(pos, state);
        output.accept("set " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state.getBlock());
        return true;
    }
}
