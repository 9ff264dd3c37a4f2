package org.fentabex.infinite_parkour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Single server-side tick handler that drives every active parkour session.
// Platforms aren't generated all at once. Only a couple ahead are kept, each
// one gets replaced as the player lands on it.
public final class ParkourManager {

    public static final ParkourManager INSTANCE = new ParkourManager();

    /**
     * How many blocks below the current platform the player may fall before being sent back. For
     * example, a platform at Y 80 triggers once the feet drop below Y 70.
     */
    private static final int FALL_TELEPORT_THRESHOLD = 10;
    // How high above the player's feet the platform is placed from the beginning.
    private static final int START_HEIGHT_OFFSET = 15;

    // The generator tracks net vertical drift from when the parkour started.
    // Once the drift gets big enough, it stops generating platforms that would
    // push the parkour even further in the same direction.

    private static final int MAX_DOWN_DRIFT = -4;

    private static final int MAX_UP_DRIFT = 12;

    // Eight possible directions (N, S, E, W, and 4 diagonals).
    private static final int[][] DIRECTIONS_8 = {
            {0, -1}, {0, 1}, {1, 0}, {-1, 0},
            {1, -1}, {1, 1}, {-1, -1}, {-1, 1}
    };

    /**
     * Sessions are created on first use and never removed. stop and logout only reset them, so the
     * selected block is kept.
     */
    private final Map<UUID, PlayerParkourSession> sessions = new HashMap<>();

    private ParkourManager() {
    }

    public PlayerParkourSession getOrCreate(UUID playerId) {
        return sessions.computeIfAbsent(playerId, id -> new PlayerParkourSession());
    }

    private static ServerLevel levelOf(ServerPlayer player) {
        return player.level();
    }

    /**
     * Start a parkour session for this player with the given difficulty.
     * Places the starting platform above the player and generates the next two.
     */
    public String start(ServerPlayer player, PlayerParkourSession.Difficulty difficulty) {
        // getOrCreate rather than get, so a player who only ran /parkour block keeps that block.
        PlayerParkourSession session = getOrCreate(player.getUUID());

        if (session.running) {
            return "Parkour is already running! Use /parkour stop first.";
        }

        ServerLevel level = levelOf(player);
        // The search starts 15 above the block under the feet and climbs up to 11 more. Standing
        // on Y 64 tries Y 79 through 90.
        BlockPos anchor = standingBlock(player).above(START_HEIGHT_OFFSET);

        // Look for the next free spot going upwards, clear of blocks or terrain.
        BlockPos start = null;
        for (int dy = 0; dy < 12; dy++) {
            BlockPos candidate = anchor.above(dy);
            if (isOpenSpot(level, candidate)) {
                start = candidate;
                break;
            }
        }
        if (start == null) {
            return "Could not find free space for parkour above you. Try a different location.";
        }

        // reset runs only once a free spot is found, so a failed search leaves the session
        // untouched. reset drops tracking without clearing blocks; a non-running session has
        // already been cleaned up.
        session.reset();
        session.running = true;
        session.difficulty = difficulty;
        session.currentPos = start;
        session.lastPlaced = start;
        session.startY = start.getY();
        level.setBlockAndUpdate(start, session.selectedBlock);
        session.placedBlocks.add(start);

        // Figure out which way the player is facing so the parkour
        // tends to continue in that direction.
        double yawRad = Math.toRadians(player.getYRot());
        // Yaw 0 faces +Z and yaw 90 faces -X, hence the negated sine. An axis counts only if its
        // component exceeds 0.35, about 20 degrees off the other axis. Yaw 45 gives (-1, 1) and
        // yaw 10 gives (0, 1).
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        session.dirX = Math.abs(fx) > 0.35 ? (int) Math.signum(fx) : 0;
        session.dirZ = Math.abs(fz) > 0.35 ? (int) Math.signum(fz) : 0;
        if (session.dirX == 0 && session.dirZ == 0) {
            session.dirZ = 1; // fallback: default to +Z
        }

        // Generate the next 2 platforms up front
        for (int i = 0; i < 2; i++) {
            generateNext(level, session);
        }

        // Two upcoming platforms are required. Otherwise the start block and any partial platform
        // are removed and the session stays stopped.
        if (session.upcoming.size() < 2) {
            cleanup(level, session);
            session.reset();
            return "Could not find free space for parkour above you. Try a different location.";
        }

        // Puts the feet centered on the block's top face. Resetting fall distance stops the climb
        // or the teleport from causing fall damage.
        player.teleportTo(start.getX() + 0.5, start.getY() + 1.0, start.getZ() + 0.5);
        player.resetFallDistance();
        return "Parkour started (" + difficulty.name() + ")! Jump to the nearest platform.";
    }

    public String stop(ServerPlayer player) {
        PlayerParkourSession session = sessions.get(player.getUUID());
        if (session != null && session.running) {
            cleanup(levelOf(player), session);
            session.reset();
            return "Parkour stopped, all blocks removed.";
        }
        return "Parkour is not running.";
    }

    public String setBlock(ServerPlayer player, BlockState state) {
        PlayerParkourSession session = getOrCreate(player.getUUID());
        session.selectedBlock = state;
        return "Parkour block set to: " + state.getBlock().getName().getString();
    }

    public void checkpoint(ServerPlayer player) {
        PlayerParkourSession session = sessions.get(player.getUUID());
        if (session != null && session.running && session.currentPos != null) {
            teleportToCheckpoint(player, session);
        } else {
            player.displayClientMessage(Component.literal("Parkour is not running."), true);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (sessions.isEmpty()) {
            return;
        }

        // Iterates a snapshot, so changes to the map during the loop cannot throw
        // ConcurrentModificationException. Since sessions are never removed, the isEmpty check
        // only skips ticks before anyone has used a command.
        for (Map.Entry<UUID, PlayerParkourSession> entry : new ArrayList<>(sessions.entrySet())) {
            PlayerParkourSession session = entry.getValue();
            if (!session.running) {
                continue;
            }

            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }
            ServerLevel level = levelOf(player);

            // Fall catch.
            if (session.currentPos != null && player.getY() < session.currentPos.getY() - FALL_TELEPORT_THRESHOLD) {
                // The fall check runs before refilling and landing, and the continue skips both
                // for this tick.
                teleportToCheckpoint(player, session);
                continue;
            }

            // Keep the upcoming queue filled to 2 platforms (at most 2 attempts per tick).
            for (int attempts = 0; session.upcoming.size() < 2 && attempts < 2; attempts++) {
                // generateNext can add nothing when spots are blocked or unloaded. Refilling is
                // capped at two tries per tick and resumes on later ticks.
                generateNext(level, session);
            }

            // Advance when a jump lands
            checkLandingAndAdvance(level, player, session);
        }
    }

    // A single tick can move the player far, so we check both
    // the immediate platform and the one right after it.
    // Landing on the second one means we skipped the first one, so we remove both.
    private void checkLandingAndAdvance(ServerLevel level, ServerPlayer player, PlayerParkourSession session) {
        Iterator<BlockPos> it = session.upcoming.iterator();
        BlockPos first = it.hasNext() ? it.next() : null;
        BlockPos second = it.hasNext() ? it.next() : null;

        // The second platform is tested first. Landing there advances twice, which removes the old
        // current block and the skipped one and generates two replacements.
        if (second != null && isPlayerOnPlatform(player, second)) {
            advance(level, session);
            advance(level, session);
        } else if (first != null && isPlayerOnPlatform(player, first)) {
            advance(level, session);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerParkourSession session = sessions.get(player.getUUID());
            if (session != null && session.running) {
                cleanup(levelOf(player), session);
                session.reset();
            }
        }
    }

    private void teleportToCheckpoint(ServerPlayer player, PlayerParkourSession session) {
        BlockPos pos = session.currentPos;
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        player.resetFallDistance();
        player.displayClientMessage(Component.literal("Teleported back to your checkpoint."), true);
    }

    /**
     * Place the next platform ahead of the last one.
     * Direction, height and gap come from the chosen difficulty.
     */
    private void generateNext(ServerLevel level, PlayerParkourSession session) {
        // Null before start places its first block and after reset, so a stopped session generates
        // nothing.
        BlockPos base = session.lastPlaced;
        if (base == null) {
            return;
        }

        boolean straightOnly = session.difficulty.straightOnly;
        List<int[]> weightedDirs = buildWeightedDirections(session, straightOnly);

        // Filter out height offsets that would make the parkour drift up or down
        // too far from where the user started.
        int[] heightOptions = filterHeightOptionsByDrift(
                session.difficulty.heightOptions, base.getY() - session.startY);
        int[] gapOptions = session.difficulty.gapOptions;
        boolean isSprint = session.difficulty == PlayerParkourSession.Difficulty.SPRINT;

        // Try several candidate (height, direction, gap) combos at random.
        for (int attempt = 0; attempt < 25; attempt++) {
            // Duplicate entries in heightOptions act as weights.
            int preferredDy = heightOptions[session.random.nextInt(heightOptions.length)];
            int[] dir = weightedDirs.get(session.random.nextInt(weightedDirs.size()));
            boolean diagonal = dir[0] != 0 && dir[1] != 0;

            // Pick a gap that's actually jumpable for this direction and height.
            double maxDistance = maxDistanceForDy(preferredDy);
            List<Integer> feasibleGaps = new ArrayList<>();
            for (int gap : gapOptions) {
                // 1.4142 approximates the square root of two and turns a diagonal gap into
                // straight-line length. Gap 3 taken diagonally is about 4.24, allowed flat (4.5)
                // but not upward (3.0).
                double dist = diagonal ? gap * 1.4142 : gap;
                if (dist <= maxDistance) {
                    feasibleGaps.add(gap);
                }
            }
            if (feasibleGaps.isEmpty()) {
                continue; // no possible gap works at this height/direction → try another
            }

            // Avoid using the exact same gap too many times in a row (unless it really
            // needs to go up).
            if (preferredDy <= 0 && session.consecutiveGapCount >= 2 && feasibleGaps.size() > 1) {
                // The cast makes this call remove(Object) rather than remove(int index). Only the
                // first matching entry goes, so with gaps {2, 2, 3} a repeated 2 can still be
                // drawn.
                feasibleGaps.remove((Integer) session.lastGap);
            }

            int gap = feasibleGaps.get(session.random.nextInt(feasibleGaps.size()));

            // Sprint forces +1 / gap 2. If even that doesn't fit, pick another.
            boolean sprintForcedUp = isSprint && gap == 2;
            if (sprintForcedUp) {
                // Sprint turns every gap-2 jump into +1. Gaps 3 and 4 stay at the drawn height,
                // which is always 0.
                preferredDy = 1;
            }

            // For sprint we use findOpenSpotExact which checks only the exact position,
            // no fallback to other heights because that could break the upward guarantee.
            BlockPos target = sprintForcedUp
                    ? findOpenSpotExact(level, base, dir, gap, 1)
                    : findOpenSpot(level, base, dir, gap, preferredDy);

            // Any spot found ends generation. After 25 failed attempts, the fallbacks below run.
            if (target != null) {
                placePlatform(level, session, target, dir, gap);
                return;
            }
        }

        // Last resort: a platform along the current direction.
        // For sprint we try a flat gap of exactly 3 first,
        // then fall back to the default.
        int[] forwardDir = {session.dirX, session.dirZ};
        if (isSprint) {
            BlockPos flatFallback = findOpenSpotExact(level, base, forwardDir, 3, 0);
            if (flatFallback != null) {
                placePlatform(level, session, flatFallback, forwardDir, 3);
                return;
            }
        }
        // Uses the difficulty's smallest gap but never below 2, e.g. 3 for EXTREME. If this spot
        // is blocked too, nothing is placed this call.
        int fallbackGap = Math.max(2, minOf(gapOptions));
        BlockPos fallback = findOpenSpot(level, base, forwardDir, fallbackGap, 1);
        if (fallback != null) {
            placePlatform(level, session, fallback, forwardDir, fallbackGap);
        }
    }

    private void placePlatform(ServerLevel level, PlayerParkourSession session,
                               BlockPos target, int[] dir, int gap) {
        level.setBlockAndUpdate(target, session.selectedBlock);
        session.placedBlocks.add(target);
        session.upcoming.addLast(target);
        session.lastPlaced = target;
        // Direction follows the last placed platform. "Never backwards" is judged against the
        // latest step, so the course can bend gradually.
        session.dirX = dir[0];
        session.dirZ = dir[1];
        // Counts a run of identical gaps. A new gap restarts the count at 1.
        if (gap == session.lastGap) {
            session.consecutiveGapCount++;
        } else {
            session.lastGap = gap;
            session.consecutiveGapCount = 1;
        }
    }

    private int minOf(int[] values) {
        int min = Integer.MAX_VALUE;
        for (int v : values) {
            min = Math.min(min, v);
        }
        return min;
    }

    private List<int[]> buildWeightedDirections(PlayerParkourSession session, boolean straightOnly) {
        List<int[]> weighted = new ArrayList<>();
        for (int[] dir : DIRECTIONS_8) {
            // dot is the step along the current direction. For dirZ = 1, the three +Z steps are
            // added five times each and E and W once each, 17 entries in all.
            int dot = dir[0] * session.dirX + dir[1] * session.dirZ;
            if (dot < 0) {
                continue; // never go backwards
            }
            if (straightOnly && dot < 1) {
                continue; // sprint: only forward 0° or ±45°, never perpendicular
            }
            // Weight: forward-leaning directions 5x, sideways ones 1x (only used when not straight-only).
            int weight = dot >= 1 ? 5 : 1;
            for (int i = 0; i < weight; i++) {
                weighted.add(dir);
            }
        }
        // Empty only when dirX and dirZ are both 0, which start never leaves set. The fallback
        // then steps +Z.
        if (weighted.isEmpty()) {
            // All directions got filtered out. Fall back to the raw forward direction.
            weighted.add(new int[]{session.dirX, session.dirZ == 0 && session.dirX == 0 ? 1 : session.dirZ});
        }
        return weighted;
    }

    // Removes height offsets that would push the parkour further in the same
    // direction it's already drifting. At the bottom limit we remove the negative
    // heights, at the top limit we remove the positives.
    // If that leaves nothing, we fall back to flat (+0) as a safe option.
    private int[] filterHeightOptionsByDrift(int[] heightOptions, int drift) {
        // drift is platform Y minus start Y. At drift -4, MEDIUM's {0, 0, 1, 1, -1} becomes {0, 0,
        // 1, 1}. Only the drawn height is filtered, so findOpenSpot's other heights can still pass
        // the limits.
        boolean blockDown = drift <= MAX_DOWN_DRIFT;
        boolean blockUp = drift >= MAX_UP_DRIFT;
        if (!blockDown && !blockUp) {
            return heightOptions;
        }
        List<Integer> filtered = new ArrayList<>();
        for (int h : heightOptions) {
            if (blockDown && h < 0) {
                continue;
            }
            if (blockUp && h > 0) {
                continue;
            }
            filtered.add(h);
        }
        if (filtered.isEmpty()) {
            filtered.add(0);
        }
        int[] result = new int[filtered.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = filtered.get(i);
        }
        return result;
    }

    // Used to decide which gaps are jumpable for a given height change.
    // Jumping down is made more forgiving here, since falling onto a
    // platform below is generally easier than jumping up.
    private double maxDistanceForDy(int dy) {
        // Limits are horizontal distances compared against the gap length, straight or diagonal.
        if (dy >= 1) {
            return 3.0;   // going up: keep it very tight (max +1)
        }
        if (dy == 0) {
            return 4.5;
        }
        return 5.5;       // going down: be generous
    }

    private boolean isJumpTooHard(int[] dir, int gap, int dy) {
        boolean diagonal = dir[0] != 0 && dir[1] != 0;
        double horizontalDistance = diagonal ? gap * 1.4142 : gap;
        return horizontalDistance > maxDistanceForDy(dy);
    }

    // Tries the preferred height first, then one up, flat, and lower.
    // We avoid going up by more than 1 block.
    private BlockPos findOpenSpot(ServerLevel level, BlockPos base, int[] dir, int gap, int preferredDy) {
        // Tries preferredDy first, then +1, then descends. A preferred 0 tries 0, 1, 0, -1, -2,
        // -3.
        int[] dyOrder = {preferredDy, 1, 0, -1, -2, -3};
        for (int dy : dyOrder) {
            if (dy > 1) {
                continue; // never go up by 2 or more
            }
            if (isJumpTooHard(dir, gap, dy)) {
                continue;
            }
            BlockPos candidate = base.offset(dir[0] * gap, dy, dir[1] * gap);
            if (isOpenSpot(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    // Same idea as findOpenSpot but for one fixed position only.
    // Returns null if that spot is blocked, never tries to move elsewhere.
    private BlockPos findOpenSpotExact(ServerLevel level, BlockPos base, int[] dir, int gap, int dy) {
        if (isJumpTooHard(dir, gap, dy)) {
            return null;
        }
        BlockPos candidate = base.offset(dir[0] * gap, dy, dir[1] * gap);
        return isOpenSpot(level, candidate) ? candidate : null;
    }

    private boolean isOpenSpot(ServerLevel level, BlockPos pos) {
        if (pos.getY() <= level.getMinY() + 1 || pos.getY() >= level.getMaxY() - 2) {
            return false;
        }
        // Unloaded positions count as blocked, so generation never reads them. The refill loop
        // retries later.
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        BlockState above = level.getBlockState(pos.above());
        // Needs air at the spot and the block above it, plus no fluid, so a platform never
        // replaces terrain or water.
        return state.isAir() && above.isAir() && level.getFluidState(pos).isEmpty();
    }

    private void removeBlock(ServerLevel level, PlayerParkourSession session, BlockPos pos) {
        // Only tracked blocks are cleared, so a position already removed is not touched again.
        if (session.placedBlocks.remove(pos)) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    private void advance(ServerLevel level, PlayerParkourSession session) {
        if (session.currentPos != null) {
            removeBlock(level, session, session.currentPos);
        }
        // pollFirst returns null on an empty queue. With currentPos null, the fall catch and
        // checkpoint do nothing.
        session.currentPos = session.upcoming.pollFirst();
        generateNext(level, session);
    }

    private void cleanup(ServerLevel level, PlayerParkourSession session) {
        // Removes every tracked block, landed or upcoming. currentPos and lastPlaced are left set,
        // so callers follow this with reset.
        for (BlockPos pos : new ArrayList<>(session.placedBlocks)) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        session.placedBlocks.clear();
        session.upcoming.clear();
    }

    private static BlockPos standingBlock(ServerPlayer player) {
        // 0.1 below the feet picks the block being stood on rather than the air the feet occupy.
        return BlockPos.containing(player.getX(), player.getY() - 0.1, player.getZ());
    }

    private static boolean isPlayerOnPlatform(ServerPlayer player, BlockPos pos) {
        double dx = player.getX() - (pos.getX() + 0.5);
        double dz = player.getZ() - (pos.getZ() + 0.5);
        // 0.36 is 0.6 squared, so the feet must be within 0.6 blocks horizontally of the block's
        // center.
        if (dx * dx + dz * dz > 0.36) {
            return false;
        }
        double relativeY = player.getY() - pos.getY();
        // Feet resting on the block give relativeY 1.0. onGround keeps a mid-air pass through the
        // band from counting as a landing.
        return relativeY >= 0.4 && relativeY <= 2.2 && player.onGround();
    }
}
