/*
 * Handles the /parkour chat command and a client-side Ctrl+R shortcut, turning each subcommand
 * into one call on the shared ParkourManager.INSTANCE. Each executor first resolves the calling
 * player, then hands off the work and echoes the manager's returned text back as command feedback.
 * The block subcommand checks its argument in three stages before anything is stored. The nested
 * KeyHandler runs on the client and triggers the same path as typing "parkour tp spawnpoint", so
 * the server handles both routes the same way.
 */
package org.fentabex.infinite_parkour;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// /parkour command tree: start [difficulty], stop, tp spawnpoint, block <id>.
public final class ParkourCommand {

    private ParkourCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {

        // A bare "start" runs the same code as "start medium". The block argument suggests every
        // registered block id, but any typed text still reaches setBlock and is checked there.
        event.getDispatcher().register(
                Commands.literal("parkour")
                        .then(Commands.literal("start")
                                .executes(ctx -> start(ctx, PlayerParkourSession.Difficulty.MEDIUM))
                                .then(Commands.literal("easy")
                                        .executes(ctx -> start(ctx, PlayerParkourSession.Difficulty.EASY)))
                                .then(Commands.literal("medium")
                                        .executes(ctx -> start(ctx, PlayerParkourSession.Difficulty.MEDIUM)))
                                .then(Commands.literal("hard")
                                        .executes(ctx -> start(ctx, PlayerParkourSession.Difficulty.HARD)))
                                .then(Commands.literal("extreme")
                                        .executes(ctx -> start(ctx, PlayerParkourSession.Difficulty.EXTREME)))
                                .then(Commands.literal("sprint")
                                        .executes(ctx -> start(ctx, PlayerParkourSession.Difficulty.SPRINT))))

                        .then(Commands.literal("stop")
                                .executes(ParkourCommand::stop))

                        // CTRL+R keybind sends 'parkour tp spawnpoint'.
                        .then(Commands.literal("tp")
                                .then(Commands.literal("spawnpoint")
                                        .executes(ParkourCommand::teleportSpawnpoint)))

                        .then(Commands.literal("block")
                                .then(Commands.argument("block", StringArgumentType.greedyString())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider
                                                .suggestResource(
                                                        BuiltInRegistries.BLOCK.keySet(), builder))
                                        .executes(ParkourCommand::setBlock)))
        );
    }

    /**
     * The manager reports both outcomes as plain text, such as "already running", so this always
     * sends feedback as a success and returns 1.
     */
    private static int start(CommandContext<CommandSourceStack> ctx,
                             PlayerParkourSession.Difficulty difficulty) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, for example the server
        // console, and Brigadier reports that as a command error.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String message = ParkourManager.INSTANCE.start(player, difficulty);
        // Passing false keeps this feedback from being broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String message = ParkourManager.INSTANCE.stop(player);
        ctx.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    /**
     * No feedback is sent here because checkpoint shows its own action-bar message in both cases.
     */
    private static int teleportSpawnpoint(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ParkourManager.INSTANCE.checkpoint(player);
        return 1;
    }

    private static int setBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // greedyString takes the rest of the input, spaces included, so malformed text is caught
        // by tryParse below.
        String idString = StringArgumentType.getString(ctx, "block");

        // tryParse returns null instead of throwing for a malformed id, for example
        // "minecraft:Stone" with an uppercase letter.
        Identifier id = Identifier.tryParse(idString);
        if (id == null) {
            ctx.getSource().sendFailure(
                    Component.literal("Unknown block: " + idString + ". Example: minecraft:stone"));
            return 0;
        }

        // A well-formed id that names no registered block, such as "minecraft:foo", yields an
        // empty Optional and gets the same message.
        Optional<Holder.Reference<Block>> holder = BuiltInRegistries.BLOCK.get(id);
        if (holder.isEmpty()) {
            ctx.getSource().sendFailure(
                    Component.literal("Unknown block: " + idString + ". Example: minecraft:stone"));
            return 0;
        }
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();

        // Rejects any block whose default state is air, since a platform made of it could not be
        // stood on.
        if (state.isAir()) {
            ctx.getSource().sendFailure(
                    Component.literal("Air cannot be used as a parkour block."));
            return 0;
        }

        // The manager creates the session if needed, so a block can be chosen before the first run
        // and is kept for later starts.
        String message = ParkourManager.INSTANCE.setBlock(player, state);
        ctx.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    // Client-side CTRL+R handler: sends the checkpoint command once per key press
    // while no screen is open.
    @EventBusSubscriber(modid = "infinite_parkour", value = Dist.CLIENT)
    static class KeyHandler {

        /**
         * The combo state from the previous tick, used to act only on the press edge.
         */
        private static boolean comboWasDown = false;

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Clearing the flag here means a combo still held when a screen closes counts as a new
            // press on the next tick.
            if (mc.player == null || mc.getWindow() == null || mc.screen != null) {
                comboWasDown = false;
                return;
            }

            Window window = mc.getWindow();

            boolean ctrlDown = InputConstants.isKeyDown(window, 341) // LEFT_CONTROL
                    || InputConstants.isKeyDown(window, 345); // RIGHT_CONTROL
            boolean rDown = InputConstants.isKeyDown(window, 82); // R

            boolean comboDown = ctrlDown && rDown;

            // Fires only on the up-to-down transition, so holding Ctrl+R for 40 ticks sends the
            // command once.
            if (comboDown && !comboWasDown) {
                mc.player.connection.sendCommand("parkour tp spawnpoint");
            }

            // This is updated after the check so the next tick compares against this tick's state.
            comboWasDown = comboDown;
        }
    }
}
