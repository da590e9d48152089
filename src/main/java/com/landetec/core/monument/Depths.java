/*
 * Enforces the rules of the depths dimension through game-bus event handlers. For survival and
 * adventure players, every tick strips flight and elytra gliding. Every 20 ticks, it counts
 * consecutive checks in which the player is in neither a mythic trial nor a rift, and sends them
 * home after three. Block breaking, block placing and ownerless item spawns are cancelled there.
 * Return and sendHome are the teleport helpers; sendHome prefers the team's totem from
 * MonumentData over the respawn point.
 */
package com.landetec.core.monument;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 深渊维度及其规则（创造/旁观模式不受限）：
 * <ul>
 *   <li>禁止飞行与鞘翅滑翔</li>
 *   <li>禁止破坏与放置方块</li>
 *   <li>不属于任何试炼/裂隙的玩家会被送回家</li>
 *   <li>没有玩家主人的掉落物不得生成</li>
 * </ul>
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class Depths {
    private Depths() {
    }

    /**
     * is() compares this key with ==, which works because ResourceKey.create hands out interned
     * instances.
     */
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("elysiumcore", "depths"));

    /**
     * Falls back to the overworld when the depths dimension is not loaded, so callers get a level
     * instead of null.
     */
    public static ServerLevel level(MinecraftServer server) {
        ServerLevel l = server.getLevel(KEY);
        return l != null ? l : server.overworld();
    }

    public static boolean is(Level level) {
        return level.dimension() == KEY;
    }

    /** 进出深渊期间记住的原位。 */
    public record Return(ResourceKey<Level> dimension, Vec3 pos, float yaw) {
        public static Return of(ServerPlayer p) {
            return new Return(p.level().dimension(), p.position(), p.getYRot());
        }

        /** 送回记住的位置；原维度不存在时改在主世界的同一坐标。 */
        public void send(ServerPlayer p) {
            ServerLevel to = p.server.getLevel(dimension);
            if (to == null) {
                to = p.server.overworld();
            }
            // Pitch is reset to 0 and only the yaw is restored.
            p.teleportTo(to, pos.x, pos.y, pos.z, yaw, 0F);
            // Clears fall damage built up before the teleport so it does not land on arrival.
            p.fallDistance = 0F;
        }
    }

    /**
     * 送回家：有图腾时落在图腾南侧两格，否则落在玩家重生点（缺省为世界出生点）上方。
     */
    static void sendHome(ServerPlayer p) {
        MonumentData.Team t = MonumentData.get(p.server).of(p.getUUID());
        // The instanceof pattern also covers a totem whose dimension is no longer loaded, since
        // getLevel then returns null and the else branch runs.
        if (t.pos() != null && p.server.getLevel(t.dimension()) instanceof ServerLevel l) {
            BlockPos at = t.pos().south(2);
            p.teleportTo(l, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, p.getYRot(), 0F);
        } else {
            // The player lands one block above the spawn block, e.g. respawn (10, 64, -3) gives
            // (10.5, 65, -2.5). If the respawn dimension is missing, these coordinates are used in
            // the overworld.
            BlockPos spawn = p.getRespawnPosition() != null ? p.getRespawnPosition()
                    : p.server.overworld().getSharedSpawnPos();
            ServerLevel l = p.server.getLevel(p.getRespawnDimension()) != null
                    ? p.server.getLevel(p.getRespawnDimension()) : p.server.overworld();
            p.teleportTo(l, spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5, p.getYRot(), 0F);
        }
        p.fallDistance = 0F;
    }

    /** 每名玩家在深渊中连续不属于任何事件的检查次数。 */
    private static final Map<UUID, Integer> STRAY = new HashMap<>();

    // ---- 深渊纪律 ----

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        // The ServerPlayer check confines all of this to the logical server.
        if (!(event.getEntity() instanceof ServerPlayer p) || !is(p.level()) || p.isCreative() || p.isSpectator()) {
            return;
        }
        // 禁止飞行与滑翔
        if (p.getAbilities().flying) {
            p.getAbilities().flying = false;
            // Syncs the ability change to the client, which would otherwise keep flying.
            p.onUpdateAbilities();
        }
        if (p.isFallFlying()) {
            p.stopFallFlying();
        }
        // Uses the player's own tick counter, so checks for different players need not fall on the
        // same tick.
        if (p.tickCount % 20 != 0) {
            return;
        }
        // 每 20 tick 检查一次：连续 3 次不在试炼/裂隙中就送回家
        boolean present = MythicTrials.of(p) != null || Rifts.of(p) != null;
        if (!present) {
            // merge returns the updated count. Three stray checks in a row (1, 2, 3) trigger the
            // trip home and clear the entry, and any check while present resets it.
            if (STRAY.merge(p.getUUID(), 1, Integer::sum) >= 3) {
                STRAY.remove(p.getUUID());
                sendHome(p);
            }
        } else {
            STRAY.remove(p.getUUID());
        }
    }

    @SubscribeEvent
    static void onBreak(BlockEvent.BreakEvent event) {
        // Only players in creative mode may break blocks here.
        if (event.getLevel() instanceof Level level && is(level) && !event.getPlayer().isCreative()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Also cancels placements by non-player entities, since only a creative ServerPlayer
        // passes.
        if (event.getLevel() instanceof Level level && is(level)
                && !(event.getEntity() instanceof ServerPlayer p && p.isCreative())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onJoin(EntityJoinLevelEvent event) {
        if (!is(event.getLevel()) || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        // 只放行主人是玩家的掉落物，其余一律不生成
        if (!(item.getOwner() instanceof ServerPlayer)) {
            event.setCanceled(true);
        }
    }
}
