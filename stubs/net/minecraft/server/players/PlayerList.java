package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

// Stands in for the game's PlayerList: the players online by UUID.
public class PlayerList {

    private final Map<UUID, ServerPlayer> players = new HashMap<>();

    public void add(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }
}
