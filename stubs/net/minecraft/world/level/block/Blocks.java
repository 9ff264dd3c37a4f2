package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

// Stands in for the game's Blocks: the few blocks of the stand-in world, each registered.
public final class Blocks {

    public static final Block AIR = register("air", "Air", true, false);
    public static final Block STONE = register("stone", "Stone", false, false);
    public static final Block WATER = register("water", "Water", false, true);
    public static final Block OAK_PLANKS = register("oak_planks", "Oak Planks", false, false);

    private Blocks() {
    }

    public static void bootstrap() {
        // Loading this class registers the blocks above.
    }

    private static Block register(String path, String name, boolean air, boolean liquid) {
        Identifier id = new Identifier("minecraft", path);
        Block block = new Block(id, name, air, liquid);
        BuiltInRegistries.BLOCK.register(id, block);
        return block;
    }
}
