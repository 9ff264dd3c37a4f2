package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Stands in for the game's ClientPacketListener: sends commands to the integrated
// server, which runs them as the player, as in singleplayer.
public class ClientPacketListener {

    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final ServerPlayer player;

    public ClientPacketListener(CommandDispatcher<CommandSourceStack> dispatcher, ServerPlayer player) {
        this.dispatcher = dispatcher;
        this.player = player;
    }

    public void sendCommand(String command) {
        CommandSourceStack source = new CommandSourceStack(player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
