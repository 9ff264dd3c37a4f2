package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

// Stands in for the game's Block: a kind of block with its id, name and default state.
public class Block {

    private final Identifier id;
    private final Component name;
    private final BlockState defaultState;

    public Block(Identifier id, String name, boolean air, boolean liquid) {
        this.id = id;
        this.name = Component.literal(name);
        this.defaultState = new BlockState(this, air, new FluidState(!liquid));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Component getName() {
        return name;
    }

    @Override
    public String toString() {
        // Only the id, unlike the game's Block{id}.
        return id.toString();
    }
}
