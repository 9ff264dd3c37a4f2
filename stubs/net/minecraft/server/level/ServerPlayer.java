package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

// Stands in for the game's ServerPlayer: a player in a level, who gets messages.
public class ServerPlayer extends Player {

    private final ServerLevel level;
    // Where the host shows what this player gets: messages and teleports.
    public Consumer<String> output = line -> { };

    public ServerPlayer(UUID uuid, ServerLevel level) {
        super(uuid);
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }

    // Standing on top of a block that is not air.
    public boolean onGround() {
        return getY() == Math.floor(getY())
                && !level.getBlockState(BlockPos.containing(getX(), getY() - 1, getZ())).isAir();
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot());
        output.accept("teleported to " + x + " " + y + " " + z);
    }

    // overlay: shown on the action bar instead of the chat.
    public void displayClientMessage(Component message, boolean overlay) {
        output.accept((overlay ? "[action bar] " : "") + message.getString());
    }
}
