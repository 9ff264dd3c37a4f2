package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

// Stands in for the game's MinecraftServer: the players online.
public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() {
        return playerList;
    }
}
