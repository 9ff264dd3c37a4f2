package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Stands in for the game's CommandSourceStack: who runs a command, a player or the server console.
public class CommandSourceStack {

    // Null for the server console.
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * allowLogging is ignored; in the game, true also sends the message to operators and the
     * server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        tell(message.get().getString());
    }

    public void sendFailure(Component message) {
        tell("[failure] " + message.getString());
    }

    private void tell(String line) {
        if (player == null) {
            System.out.println(line);
        } else {
            player.output.accept(line);
        }
    }
}
