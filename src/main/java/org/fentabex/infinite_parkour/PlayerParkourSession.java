package org.fentabex.infinite_parkour;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Per-player parkour state. Platforms aren't built all at once. Only the next
// couple get generated ahead.
public class PlayerParkourSession {

    // Easy:    gaps of 2-3 blocks, mostly flat with some +1 steps.
    // Medium:  gaps of 2-3 blocks, some ups and downs.
    // Hard:    gaps of 2-4 blocks, frequent height changes.
    // Extreme: gaps of 3-4 blocks, more height changes.
    // Sprint:  gaps of 2-4 blocks, forward only, flat except gap-2 jumps go up by one.
    public enum Difficulty {
        /**
         * Duplicate entries are weights. EASY draws height 0 three times in five and +1 twice, and
         * gap 2 twice in three.
         */
        EASY(new int[]{2, 2, 3}, new int[]{0, 0, 0, 1, 1}, false),
        MEDIUM(new int[]{2, 2, 3}, new int[]{0, 0, 1, 1, -1}, false),
        HARD(new int[]{2, 3, 3, 4}, new int[]{0, 1, 1, 1, -1, -1}, false),
        EXTREME(new int[]{3, 3, 4, 4}, new int[]{0, 1, 1, 1, 1, -1, -1}, false),
        /**
         * The only height is 0. ParkourManager turns gap-2 draws into +1.
         */
        SPRINT(new int[]{2, 3, 3, 4}, new int[]{0}, true);

        public final int[] gapOptions;
        public final int[] heightOptions;
        // Sprint only: the next platform is never placed off to the side,
        // only forward or forward+diagonal.
        public final boolean straightOnly;

        Difficulty(int[] gapOptions, int[] heightOptions, boolean straightOnly) {
            this.gapOptions = gapOptions;
            this.heightOptions = heightOptions;
            this.straightOnly = straightOnly;
        }
    }

    public boolean running = false;
    // The platform the player is currently standing on.
    public BlockPos currentPos;
    // The most recently generated platform (may not be landed on yet).
    public BlockPos lastPlaced;

    // Y where the parkour started. Used to limit drift up or down
    // (see ParkourManager.MAX_DOWN_DRIFT and MAX_UP_DRIFT).
    public int startY = 0;

    // Current direction the parkour is going (unit steps, X and Z).
    public int dirX = 0;
    /**
     * Defaults to +Z, matching the fallback start uses when the facing is ambiguous.
     */
    public int dirZ = 1;

    // Last gap used, plus how many times you used it in a row,
    // so we don't repeat the same jump too many times in a row.
    public int lastGap = 0;
    /**
     * Number of consecutive platforms placed with lastGap.
     */
    public int consecutiveGapCount = 0;

    public Difficulty difficulty = Difficulty.MEDIUM;

    // Platforms already generated but not yet landed on.
    // We keep a small buffer so if you skip a jump, the parkour doesn't break.
    public final Deque<BlockPos> upcoming = new ArrayDeque<>();
    // All blocks placed for this session. Needed to clean up when /parkour stop is used.
    public final Set<BlockPos> placedBlocks = new LinkedHashSet<>();
    /**
     * Unseeded, so each session lays out a different course.
     */
    public final Random random = new Random();

    // Default block is stone
    public BlockState selectedBlock = Blocks.STONE.defaultBlockState();

    /**
     * Clears tracking only and leaves placed blocks in the world, so cleanup must run first.
     * difficulty, selectedBlock and random are kept.
     */
    public void reset() {
        running = false;
        currentPos = null;
        lastPlaced = null;
        startY = 0;
        lastGap = 0;
        consecutiveGapCount = 0;
        upcoming.clear();
        placedBlocks.clear();
        dirX = 0;
        dirZ = 1;
    }
}
