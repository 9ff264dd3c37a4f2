package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;

// Stands in for the game's LocalPlayer: the client's player and its connection.
public class LocalPlayer {

    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }
}
