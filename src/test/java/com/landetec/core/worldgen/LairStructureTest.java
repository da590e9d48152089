/*
 * Builds a sea, a steep hill and a level island by hand in the overworld, then captures a 3x1x3
 * gold template under elysiumcore:lair_test. It runs /place structure and reads back where the
 * lair's bottom layer landed and what fills the space below it. GROUND, GOLD, template and fill
 * are shared with CleanGroundTest.
 */
package com.landetec.core.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class LairStructureTest {
    static final BlockState GROUND = Blocks.DEEPSLATE_TILES.defaultBlockState(), GOLD = Blocks.GOLD_BLOCK.defaultBlockState();

    /**
     * /place structure of a lair with a site (test data: lair_test, 3x1x3 gold template) passes over the sea (not dry)
     * and a steep hill, stands one above the highest sample of a level island and grows legs down to the ground.
     */
    @Test
    void siteChoosesLevelDryGroundAndLegsFillBelow() {
        GameTestServer server = GameTestServer.create();
        try {
            ServerLevel level = server.overworld();
            fill(level, new BlockPos(1000, 100, 1000), new BlockPos(1002, 100, 1002), GOLD);
            template(server, level, new Vec3i(3, 1, 3));
            // One layer of water at y -60 across the whole test area stands for the sea.
            fill(level, new BlockPos(-30, -60, -30), new BlockPos(30, -60, 30), Blocks.WATER.defaultBlockState());
            fill(level, new BlockPos(6, 51, -2), new BlockPos(10, 60, 2), GROUND);
            // The spike raises one sample of the column at x 6..10 (top at y 60) up to 65, so that
            // site is not level.
            fill(level, new BlockPos(8, 61, 0), new BlockPos(8, 65, 0), GROUND);
            // Island at x 14..18: the y 61 layer is filled and then cleared. That leaves a 5x5 top
            // at y 60 and one block at (16, 61, 0) as its highest sample.
            fill(level, new BlockPos(14, 60, -2), new BlockPos(18, 61, 2), GROUND);
            fill(level, new BlockPos(14, 61, -2), new BlockPos(18, 61, 2), Blocks.AIR.defaultBlockState());
            level.setBlock(new BlockPos(16, 61, 0), GROUND, 2);
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/place structure elysiumcore:lair_test");

            List<BlockPos> bottom = new ArrayList<>();
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-20, 63, -20), new BlockPos(20, 63, 20))) {
                // betweenClosed reuses one mutable position, so each match must be copied.
                if (level.getBlockState(p) == GOLD) bottom.add(p.immutable());
            }
            // Nine gold blocks at y 63 make up the whole 3x3 template.
            assertEquals(9, bottom.size());
            for (BlockPos p : bottom) {
                assertTrue(p.getX() >= 14 && p.getX() <= 18 && Math.abs(p.getZ()) <= 2, p::toString);
                assertEquals(GOLD, level.getBlockState(p.below()));
                // The legs are gold at y 62 everywhere and at y 61 everywhere except (16, 61, 0),
                // where the ground block already stands.
                assertEquals(p.getX() == 16 && p.getZ() == 0 ? GROUND : GOLD, level.getBlockState(p.below(2)));
            }
        } finally {
            server.stopServer();
        }
    }

    /** The test lair's template: the blocks of the box at (1000, 100, 1000) of this size. */
    static void template(GameTestServer server, ServerLevel level, Vec3i size) {
        // fillFromWorld copies the box's blocks without entities. Both test classes store their
        // template under this one id.
        server.getStructureManager().getOrCreate(ResourceLocation.parse("elysiumcore:lair_test"))
                .fillFromWorld(level, new BlockPos(1000, 100, 1000), size, false, null);
    }

    static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        // Flag 2 sends each change to clients without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(from, to)) level.setBlock(p, state, 2);
    }
}
