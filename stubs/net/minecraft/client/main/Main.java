package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.fentabex.infinite_parkour.InfiniteParkour;

// Stands in for the game's client start: a singleplayer game with one player in a flat
// world, the mod loaded as on the client, played from the console a line at a time.
public final class Main {

    private static final String HINT = "lines: /COMMAND, tick [N], move X Y Z [YAW], keys [CODE...], tab TEXT, logout";

    private Main() {
    }

    /**
     * args is ignored, unlike the game's Main, which parses launch options and opens a window.
     */
    public static void main(String[] args) throws Exception {
        ServerLevel level = new ServerLevel();
        level.output = System.out::println;
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(UUID.randomUUID(), level);
        player.output = System.out::println;
        player.moveTo(0.5, 64, 0.5, 0);
        server.getPlayerList().add(player);

        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = new LocalPlayer(new ClientPacketListener(dispatcher, player));
        ModLoader.load(InfiniteParkour.class, Dist.CLIENT);
        // Commands are registered once here, before any input; the game posts this event when a
        // server starts and again on each reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        System.out.println(HINT);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            try {
                if (line.startsWith("/")) {
                    minecraft.player.connection.sendCommand(line.substring(1));
                } else if (words[0].equals("tick") && words.length <= 2) {
                    for (int i = words.length == 2 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        // Each step runs one server tick and then one client tick on this thread;
                        // the game runs its server on its own thread at twenty ticks a second.
                        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    }
                } else if (words[0].equals("move") && (words.length == 4 || words.length == 5)) {
                    float yaw = words.length == 5 ? Float.parseFloat(words[4]) : player.getYRot();
                    player.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), yaw);
                } else if (words[0].equals("keys")) {
                    minecraft.getWindow().keysDown.clear();
                    for (String code : Arrays.copyOfRange(words, 1, words.length)) {
                        minecraft.getWindow().keysDown.add(Integer.parseInt(code));
                    }
                } else if (line.startsWith("tab ")) {
                    String text = line.substring(4).replaceFirst("^/", "");
                    System.out.println(String.join(" ", dispatcher.getCompletionSuggestions(
                            text, new CommandSourceStack(player))));
                } else if (line.trim().equals("logout")) {
                    // The only player leaving ends the singleplayer game.
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                    server.getPlayerList().remove(player);
                    System.out.println("left the game");
                    return;
                } else {
                    System.out.println(HINT);
                }
            } catch (NumberFormatException e) {
                System.out.println(HINT);
            }
        }
    }
}
