package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// Stands in for the game's BuiltInRegistries: the block registry.
public final class BuiltInRegistries {

    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // Fills the registry, as the game's bootstrap does.
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
