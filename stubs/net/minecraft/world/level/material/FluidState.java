package net.minecraft.world.level.material;

// Stands in for the game's FluidState: whether a block holds a fluid.
public record FluidState(boolean isEmpty) {
}
