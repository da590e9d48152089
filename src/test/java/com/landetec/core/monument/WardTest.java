/*
 * Tests how the monument ward keeps raiders out. An obsidian floor of 101 by 101 blocks at y 64
 * gives the raid ground around a monument at (0,65,0). The helper out measures horizontal distance
 * from the monument's block centre, and raiders finds entities tagged elysium_raid within a wide
 * box. A raider spawns beyond ward(1); placed back inside, it is pushed past ward(1) but not past
 * ward(3), and awakening 3 then pushes every raider past ward(3).
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WardTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private static double out(Entity e) {
        return Math.hypot(e.getX() - 0.5, e.getZ() - 0.5);
    }

    private List<Entity> raiders() {
        return level.getEntities((Entity) null, new AABB(-200, -100, -200, 200, 300, 200), e -> e.getTags().contains("elysium_raid"));
    }

    @Test
    void aRaidsPortalOpensBeyondTheWardAndRaidersInsideAreSentOutByAwakeningRadius() {
        for (int x = -50; x <= 50; x++) for (int z = -50; z <= 50; z++) level.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.OBSIDIAN.defaultBlockState());
        ServerPlayer a = server.join("A");
        Mon.place(a, new BlockPos(0, 64, 0));
        Mon.cmd(server, a, "/elysiumcore raid start A 1");
        for (int i = 0; i < 6; i++) server.tickServer();
        Entity raider = raiders().get(0);
        assertTrue(out(raider) > Awakening.ward(1));

        // This spot is hypot(2, 8), about 8.25, from the centre.
        raider.teleportTo(2.5, 65, 8.5);
        for (int i = 0; i < 4; i++) server.tickServer();
        assertTrue(out(raider) > Awakening.ward(1));
        assertFalse(out(raider) > Awakening.ward(3));
        Mon.cmd(server, a, "/elysiumcore monument awaken 3");
        for (int i = 0; i < 4; i++) server.tickServer();
        assertTrue(raiders().stream().allMatch(r -> out(r) > Awakening.ward(3)));
        // covers is asked for each level separately, and the Depths level is not covered at the
        // same coordinates.
        assertTrue(MonumentWard.covers(level, new Vec3(60, 65, 0)));
        assertFalse(MonumentWard.covers(server.getLevel(Depths.KEY), new Vec3(0, 65, 0)));
    }
}
