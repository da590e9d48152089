/*
 * On every hundredth tick of a living entity on the server, checks whether its type is in the
 * scaled-bosses tag and whether the config switch is on. If both hold, it counts the
 * non-spectator, non-creative players within the configured radius in the same level. applyScaling
 * turns that count into one permanent max-health modifier under a fixed id. It only ever raises
 * that modifier and keeps the boss's health fraction unchanged across the change.
 */
package com.landetec.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Boss teamwork: each boss tagged {@code elysiumcore:scaled_bosses} gains
 * max health for every player in range beyond the first.
 */
@EventBusSubscriber(modid = ElysiumCore.MODID)
public final class BossScaling {

    public static final TagKey<EntityType<?>> SCALED_BOSSES = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, "scaled_bosses"));
    private static final ResourceLocation MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, "team_scaling");
    /**
     * Checks run only when tickCount is a multiple of this, so about every five seconds at 20
     * ticks per second.
     */
    private static final int CHECK_INTERVAL_TICKS = 100;

    private BossScaling() {}

    @SubscribeEvent
    static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity boss) || !(boss.level() instanceof ServerLevel level)) {
            return;
        }
        if (boss.tickCount % CHECK_INTERVAL_TICKS != 0 || !boss.isAlive()) {
            return;
        }
        if (!boss.getType().is(SCALED_BOSSES)) {
            return;
        }
        if (!Config.BOSS_SCALING_ENABLED.get()) {
            return;
        }
        // Compared against squared distances so no square root is taken; the default radius of 48
        // gives 2304.
        double radiusSqr = Math.pow(Config.SCAN_RADIUS.get(), 2);
        int players = 0;
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && !player.isCreative() && player.distanceToSqr(boss) <= radiusSqr) {
                players++;
            }
        }
        if (applyScaling(boss, players)) {
            ElysiumCore.LOGGER.debug("Scaled {} for {} players: max health {}",
                    boss.getType(), players, boss.getMaxHealth());
        }
    }

    /**
     * Applies team-based health to a boss.
     * Returns true when the amount of health actually increased.
     */
    public static boolean applyScaling(LivingEntity boss, int players) {
        // Example with the defaults of 0.5 per player and a cap of 5: 3 players give counted 3 and
        // target 0.5 × 2 = 1.0, 8 players are capped at 5 for 2.0, and 0 or 1 player give 0.
        int counted = Math.min(players, Config.MAX_COUNTED_PLAYERS.get());
        double target = Config.HEALTH_PER_EXTRA_PLAYER.get() * Math.max(0, counted - 1);
        AttributeInstance maxHealth = boss.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return false;
        }
        AttributeModifier current = maxHealth.getModifier(MODIFIER_ID);
        // Only a larger target is applied, so the existing modifier stays when players leave, and
        // a repeat check with the same count returns false and logs nothing.
        if (target <= (current == null ? 0 : current.amount())) {
            return false;
        }
        // The fraction is taken before the modifier changes: a boss at 150 of 300 keeps 0.5 and is
        // set to 300 once its max rises to 600.
        float ratio = boss.getHealth() / boss.getMaxHealth();
        // ADD_MULTIPLIED_BASE adds target times the base value, so a target of 1.0 doubles a base
        // of 300 to 600 when no other modifiers apply; reusing the same id keeps a single team
        // modifier.
        maxHealth.addOrReplacePermanentModifier(new AttributeModifier(
                MODIFIER_ID, target, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        boss.setHealth(ratio * boss.getMaxHealth());
        return true;
    }
}
