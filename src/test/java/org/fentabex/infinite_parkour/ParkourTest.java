/*
 * Runs the mod end to end: it is loaded once, /parkour commands go through one shared Brigadier
 * dispatcher as the player who types them, and server and client ticks are posted on the NeoForge
 * event bus. All tests share one level, server and dispatcher, so blocks and sessions from one
 * test stay for the next. join keeps courses apart by moving each new player 1000 blocks further
 * along X, and seeds that player's course random from the same X. The checks read the session's
 * fields and the level's blocks, and read chat and action-bar text from the messages list that
 * each player writes to.
 */
package org.fentabex.infinite_parkour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Drives the mod as the game does: loaded once, commands through the dispatcher, ticks as events.
class ParkourTest {

    /**
     * A flat world with stone below y=64 and air above, shared by every test, so a player standing
     * at y=64 is on the ground.
     */
    private static final ServerLevel level = new ServerLevel();
    private static final MinecraftServer server = new MinecraftServer();
    private static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Grows by 1000 on each join, so right after join it is the X column the new player stands in,
     * and the tests build their expected positions from it.
     */
    private static int nextX = 0;

    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty list.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeAll
    static void loadMod() throws Exception {
        // The mod is loaded before the commands event is posted, so its listeners are already on
        // the bus when /parkour is added to the dispatcher.
        ModLoader.load(InfiniteParkour.class, Dist.CLIENT);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    // A new player on the ground, away from every other test's course, whose course is seeded.
    private ServerPlayer join() {
        ServerPlayer player = new ServerPlayer(UUID.randomUUID(), level);
        player.output = messages::add;
        // The player is centred in column nextX. For example, the first join gives x=1000.5, with
        // feet at y=64 on the stone below.
        player.moveTo((nextX += 1000) + 0.5, 64, 0.5, 0);
        server.getPlayerList().add(player);
        // The seed is the player's own X, so the platforms a test sees depend only on how many
        // joins came before it.
        ParkourManager.INSTANCE.getOrCreate(player.getUUID()).random.setSeed(nextX);
        return player;
    }

    private void run(ServerPlayer player, String command) {
        // A command that does not parse comes back to the player as a failure message, not as a
        // thrown exception.
        new ClientPacketListener(dispatcher, player).sendCommand(command);
    }

    /**
     * The server post drives the landing and fall checks. The client post lets the held keys of
     * the Ctrl+R test be seen.
     */
    private static void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static void stand(ServerPlayer player, BlockPos platform) {
        // Puts the feet on top of the platform, centred and with the same yaw. For example,
        // platform (1000,78,0) gives (1000.5, 79, 0.5), a whole Y above a block that is not air,
        // so onGround holds.
        player.moveTo(platform.getX() + 0.5, platform.getY() + 1, platform.getZ() + 0.5, player.getYRot());
    }

    private static PlayerParkourSession session(ServerPlayer player) {
        return ParkourManager.INSTANCE.getOrCreate(player.getUUID());
    }

    private static Block blockAt(BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    private String lastMessage() {
        return messages.get(messages.size() - 1);
    }

    @Test
    void startBuildsStartPlatformAndTwoAhead() {
        ServerPlayer player = join();
        run(player, "parkour start");
        PlayerParkourSession session = session(player);
        // The start platform is in the player's column, 14 above the feet at y=64.
        BlockPos start = new BlockPos(nextX, 78, 0);
        assertEquals(start, session.currentPos);
        assertEquals(Blocks.STONE, blockAt(start));
        assertEquals(2, session.upcoming.size());
        session.upcoming.forEach(pos -> assertEquals(Blocks.STONE, blockAt(pos)));
        // The player is put on the new start platform: 78 + 1.
        assertEquals(79.0, player.getY());
        assertTrue(player.onGround());
        assertEquals(PlayerParkourSession.Difficulty.MEDIUM, session.difficulty);

        run(player, "parkour start hard");
        assertEquals("Parkour is already running! Use /parkour stop first.", lastMessage());
        run(player, "parkour stop");
        // The same session object is used after stop, so the new difficulty shows in the reference
        // taken above.
        run(player, "parkour start extreme");
        assertEquals(PlayerParkourSession.Difficulty.EXTREME, session.difficulty);
    }

    @Test
    void stopRemovesEveryBlock() {
        ServerPlayer player = join();
        run(player, "parkour start");
        // Copied before stop, so the check does not depend on what stop does to the session's own
        // list.
        List<BlockPos> placed = new ArrayList<>(session(player).placedBlocks);
        run(player, "parkour stop");
        assertEquals("Parkour stopped, all blocks removed.", lastMessage());
        placed.forEach(pos -> assertEquals(Blocks.AIR, blockAt(pos)));
        run(player, "parkour stop");
        assertEquals("Parkour is not running.", lastMessage());
    }

    @Test
    void tpSpawnpointReturnsToCurrentPlatform() {
        ServerPlayer player = join();
        run(player, "parkour tp spawnpoint");
        assertEquals("[action bar] Parkour is not running.", lastMessage());
        run(player, "parkour start");
        // Moves 30 blocks away on each axis, down on the ground.
        player.moveTo(nextX + 30.5, 64, 30.5, 0);
        run(player, "parkour tp spawnpoint");
        assertEquals(nextX + 0.5, player.getX());
        assertEquals(79.0, player.getY());
        assertEquals("[action bar] Teleported back to your checkpoint.", lastMessage());
    }

    @Test
    void blockSetsTheBlockOfTheNextStart() throws Exception {
        ServerPlayer player = join();
        run(player, "parkour block minecraft:oak_planks");
        assertEquals("Parkour block set to: Oak Planks", lastMessage());
        run(player, "parkour start");
        assertEquals(Blocks.OAK_PLANKS, blockAt(session(player).currentPos));
        run(player, "parkour stop");
        // A bare path is read in the minecraft namespace.
        run(player, "parkour block stone");
        run(player, "parkour start");
        assertEquals(Blocks.STONE, blockAt(session(player).currentPos));

        // Rejected for its capital letters: ids take only lowercase.
        run(player, "parkour block Bad:Id");
        assertEquals("[failure] Unknown block: Bad:Id. Example: minecraft:stone", lastMessage());
        run(player, "parkour block minecraft:nope");
        assertEquals("[failure] Unknown block: minecraft:nope. Example: minecraft:stone", lastMessage());
        run(player, "parkour block minecraft:air");
        assertEquals("[failure] Air cannot be used as a parkour block.", lastMessage());
        // Of the registered ids, only stone starts with the typed text.
        assertEquals(List.of("minecraft:stone"),
                dispatcher.getCompletionSuggestions("parkour block minecraft:st", new CommandSourceStack(player)));
    }

    @Test
    void landingsAdvanceTheCourseAndFallsComeBack() {
        ServerPlayer player = join();
        run(player, "parkour start");
        PlayerParkourSession session = session(player);
        BlockPos start = session.currentPos;
        BlockPos first = session.upcoming.getFirst();
        // Landing on the first upcoming platform makes it current, removes the one left behind and
        // tops upcoming back up to two.
        stand(player, first);
        tick();
        assertEquals(first, session.currentPos);
        assertEquals(Blocks.AIR, blockAt(start));
        assertEquals(2, session.upcoming.size());

        BlockPos second = session.upcoming.getFirst();
        BlockPos third = session.upcoming.getLast();
        // Skipping the second platform and landing on the third removes both platforms passed.
        stand(player, third);
        tick();
        assertEquals(third, session.currentPos);
        assertEquals(Blocks.AIR, blockAt(first));
        assertEquals(Blocks.AIR, blockAt(second));
        assertEquals(2, session.upcoming.size());

        // A drop to 11 below the current platform counts as a fall, and the player is put back on
        // top of it.
        player.moveTo(player.getX(), third.getY() - 11, player.getZ(), 0);
        tick();
        assertEquals(third.getY() + 1.0, player.getY());
        assertEquals("[action bar] Teleported back to your checkpoint.", lastMessage());
    }

    @Test
    void logoutRemovesTheCourse() {
        ServerPlayer player = join();
        run(player, "parkour start");
        List<BlockPos> placed = new ArrayList<>(session(player).placedBlocks);
        // Posted while the player is still in the player list, before the removal below.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        placed.forEach(pos -> assertEquals(Blocks.AIR, blockAt(pos)));
    }

    @Test
    void ctrlRSendsTheCheckpointCommandOncePerPress() {
        ServerPlayer player = join();
        run(player, "parkour start");
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = new LocalPlayer(new ClientPacketListener(dispatcher, player));
        // GLFW key codes for left Ctrl and R. The window reports them as held until cleared.
        minecraft.getWindow().keysDown.addAll(List.of(341, 82));
        try {
            int before = messages.size();
            tick();
            // The second tick with the keys still held sends nothing, so only the press itself
            // counts.
            tick();
            assertEquals(before + 2, messages.size()); // one teleport and its action bar message
            minecraft.getWindow().keysDown.clear();
            // A tick with nothing held ends the press, so the next one would count again.
            tick();
            minecraft.screen = new Screen();
            // Right Ctrl with R while a screen is open sends nothing.
            minecraft.getWindow().keysDown.addAll(List.of(345, 82));
            tick();
            assertEquals(before + 2, messages.size());
        } finally {
            minecraft.player = null;
            minecraft.screen = null;
            minecraft.getWindow().keysDown.clear();
        }
    }

    @Test
    void everyStepOfEveryDifficultyIsJumpable() {
        for (PlayerParkourSession.Difficulty difficulty : PlayerParkourSession.Difficulty.values()) {
            ServerPlayer player = join();
            run(player, "parkour start " + difficulty.name().toLowerCase());
            PlayerParkourSession session = session(player);
            boolean sprint = difficulty == PlayerParkourSession.Difficulty.SPRINT;
            BlockPos from = session.currentPos;
            int dirX = 0;
            int dirZ = 1;
            int drift = 0;
            // Walks 40 landings per difficulty and checks each step against the current move
            // direction, which starts along +Z.
            for (int landing = 0; landing < 40; landing++) {
                BlockPos to = session.upcoming.getFirst();
                int dx = to.getX() - from.getX();
                int dy = to.getY() - from.getY();
                int dz = to.getZ() - from.getZ();
                String step = difficulty + " " + from + " -> " + to;
                assertTrue(dy <= 1, step);
                // A diagonal step counts as |dx|·1.4142, so dx=2, dz=2 gives 2.83. Any other step
                // adds the axes: dx=0, dz=4 gives 4.
                double reach = dx != 0 && dz != 0 ? Math.abs(dx) * 1.4142 : Math.abs(dx) + Math.abs(dz);
                // The limit is 3 for a climb, 4.5 on the level and 5.5 for a drop. For example,
                // dz=4 with dy=1 fails, while the same dz with dy=-1 passes.
                assertTrue(reach <= (dy >= 1 ? 3.0 : dy == 0 ? 4.5 : 5.5), step);
                int dot = Integer.signum(dx) * dirX + Integer.signum(dz) * dirZ;
                // A dot product of at least 0 means the step never turns back. On sprint it must
                // be at least 1, that is, keep some forward part.
                assertTrue(dot >= (sprint ? 1 : 0), step);
                // Short sprint climbs (dy=1, reach under 3) are left out of the height drift.
                // Every other change of height adds to it, and the total must stay between -7 and
                // 13.
                if (!(sprint && dy == 1 && reach < 3)) {
                    drift += dy;
                }
                assertTrue(drift >= -7 && drift <= 13, step);
                dirX = Integer.signum(dx);
                dirZ = Integer.signum(dz);
                stand(player, to);
                tick();
                assertEquals(to, session.currentPos, step);
                from = to;
            }
        }
    }

    @Test
    void startTakesTheNextFreeSpotOrFails() {
        ServerPlayer player = join();
        // The first free spot is taken, so a block already at 78 moves the start up one, to 79.
        level.setBlockAndUpdate(new BlockPos(nextX, 78, 0), Blocks.STONE.defaultBlockState());
        run(player, "parkour start");
        assertEquals(new BlockPos(nextX, 79, 0), session(player).currentPos);

        ServerPlayer high = join();
        level.setBlockAndUpdate(new BlockPos(nextX, 305, 0), Blocks.STONE.defaultBlockState());
        // With feet at 306, the spot 14 higher would be y=320, above the top build height of 319.
        high.moveTo(nextX + 0.5, 306, 0.5, 0);
        run(high, "parkour start");
        assertEquals("Could not find free space for parkour above you. Try a different location.", lastMessage());
        assertFalse(session(high).running);
        // A failed start leaves the session stopped and places nothing.
        assertTrue(session(high).placedBlocks.isEmpty());

        // Underground no spot is free: the terrain stays.
        ServerPlayer buried = join();
        buried.moveTo(nextX + 0.5, 30, 0.5, 0);
        run(buried, "parkour start");
        assertEquals("Could not find free space for parkour above you. Try a different location.", lastMessage());
        // From feet at 30, the spot 14 higher, y=44, is still stone.
        assertEquals(Blocks.STONE, blockAt(new BlockPos(nextX, 44, 0)));
    }
}
