/*
 * Starts and stops raids through the /elysiumcore commands and CoreRaids.start. It checks the chat
 * and action-bar messages, the portal effect, the size and makeup of the pack, the cases where a
 * raid is refused, and the feat tags earned by clearing one. The target player is made an operator
 * so run can issue commands as it. raiders finds raid mobs by CoreRaids.RAID_TAG inside a box
 * reaching 60 blocks around the origin. Each test owns its server, which stop shuts down.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.landetec.core.watcher.LairIndex;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreRaidsTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer target = server.join("Target");

    /** The target stands at the spawn, on the overworld's flat ground. */
    CoreRaidsTest() {
        // Operator status lets the commands that run sends from this player pass their permission
        // check.
        server.getPlayerList().op(target.getGameProfile());
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void run(String command) {
        server.getCommands().performPrefixedCommand(target.createCommandSourceStack(), command);
    }

    private List<Mob> raiders() {
        return level.getEntitiesOfClass(Mob.class, new AABB(-60, -64, -60, 60, 64, 60), m -> m.getTags().contains(CoreRaids.RAID_TAG));
    }

    @Test
    void aRaidReleasesAPackScaledByPartyAndAgeAndEndsWhenStopped() {
        ServerPlayer friend = server.join("Friend");
        friend.moveTo(5.5, -60, 0.5);
        // A creative player who joins is left out of the party; the pack below counts only the one
        // extra survival player.
        server.join("Builder").setGameMode(GameType.CREATIVE);
        run("/elysiumcore raid start Target 3");
        assertEquals("Raid (age 3) on Target", Boss.last(target.chat));
        assertEquals("elysiumcore.raid.start", Boss.last(friend.actionBar));
        BossVfx gate = level.getEntitiesOfClass(BossVfx.class, new AABB(-60, -64, -60, 60, 64, 60)).get(0);
        assertEquals(BossVfx.Kind.PORTAL, gate.getKind());
        // The distance is measured flat, from the spawn column at (0.5, 0.5) to the portal.
        double portal = Math.hypot(gate.getX() - 0.5, gate.getZ() - 0.5);
        assertTrue(portal > 12 && portal < 25, "the portal opens 16 to 20 blocks out");
        Boss.ticks(server, 6 * 12);
        // Age 3: 2 echoes and 8 minions, plus 2 for the second survival player.
        List<Mob> pack = raiders();
        assertEquals(12, pack.size());
        assertEquals(2, pack.stream().filter(m -> m instanceof ElysiumGuardian g && g.isRaidEcho() && g.getPhase() == 3).count());
        // Twelve more ticks add no raiders, so the pack stops growing once complete.
        Boss.ticks(server, 12);
        assertEquals(12, raiders().size());

        run("/elysiumcore raid stop");
        assertEquals("Ending 1 raid(s)", Boss.last(target.chat));
        // One tick is needed before the stopped raid's mobs are gone.
        server.tickServer();
        assertTrue(pack.stream().noneMatch(Entity::isAlive));
        assertEquals("elysiumcore.raid.retreat", Boss.last(friend.actionBar));
    }

    @Test
    void raidsAreRefusedInTheArenaOnARaidedPlayerNearABossOrInALair() {
        run("/elysiumcore raid start Target");
        run("/elysiumcore raid start Target");
        // The second start is refused because a raid is already active. The refusal is plain text,
        // which key returns as it stands.
        assertEquals(List.of("Raid (age 1) on Target", "No raid: arena, an active raid, or no ground nearby"), Boss.keys(target.chat));
        run("/elysiumcore raid stop");
        server.tickServer();

        ElysiumGuardian boss = ModEntities.GUARDIAN.get().create(level);
        boss.moveTo(40, -60, 0);
        level.addFreshEntity(boss);
        // The live boss 40 blocks away blocks the raid. It is discarded before the lair case, so
        // each refusal is tested on its own.
        assertFalse(CoreRaids.start(target, 1));
        boss.discard();
        BoundingBox lair = new BoundingBox(-10, -64, -10, 10, -50, 10);
        LairIndex.add(level, lair);
        assertFalse(CoreRaids.start(target, 1));
        LairIndex.remove(level, lair);
        run("/elysiumcore arena enter");
        assertFalse(CoreRaids.start(target, 1));
        run("/elysiumcore arena reset");
        // Every start after the first raid was refused, so no raiders exist after the arena reset.
        assertTrue(raiders().isEmpty());
    }

    @Test
    void clearingARaidEarnsItsFeats() {
        run("/elysiumcore raid start Target 5");
        // 85 ticks of killing every raider on each tick are enough to clear an age 5 raid by the
        // target alone.
        for (int i = 0; i < 6 * 14 + 1; i++) {
            server.tickServer();
            raiders().forEach(r -> r.hurt(target.damageSources().playerAttack(target), 10_000));
        }
        assertEquals("elysiumcore.raid.won", Boss.last(target.actionBar));
        assertTrue(target.getTags().containsAll(List.of("elysium_feat:solo_raid", "elysium_feat:untouched_raid",
                "elysium_feat:age5_raid")));

        ServerPlayer hurt = server.join("Hurt");
        hurt.moveTo(3.5, -60, 0.5);
        run("/elysiumcore raid start Target 1");
        // 43 ticks for age 1. Each raider hurts the second player for 1 until that player holds
        // the untouched tag, then is killed.
        for (int i = 0; i < 6 * 7 + 1; i++) {
            server.tickServer();
            for (Mob r : raiders()) {
                if (!hurt.getTags().contains("elysium_feat:untouched_raid")) hurt.hurt(r.damageSources().mobAttack(r), 1);
                r.hurt(target.damageSources().playerAttack(target), 10_000);
            }
        }
        // The tags are copied into a list so they can be compared with an empty List.of().
        assertEquals(List.of(), List.copyOf(hurt.getTags()), "hurt by a raider, and not alone");
    }
}
