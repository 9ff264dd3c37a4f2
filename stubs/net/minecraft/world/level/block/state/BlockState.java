package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

// Stands in for the game's BlockState: a block as it stands in the world.
public class BlockState {

    private final Block block;
    private final boolean air;
    private final FluidState fluidState;

    public BlockState(Block block, boolean air, FluidState fluidState) {
        this.block = block;
        this.air = air;
        this.fluidState = fluidState;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }

    public FluidState getFluidState() {
        return fluidState;
    }
}
