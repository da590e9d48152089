package com.landetec.core.watcher;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ModuleNet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Damage balance for the watcher bosses:
 * <ul>
 *   <li><b>Multiplier.</b> {@link #MULT} scales the damage a boss deals to a player.</li>
 *   <li><b>Percent floor.</b> {@link #PERCENT} of <i>max health</i> is added per hit.</li>
 *   <li><b>Stamina.</b> {@link Budget} caps how much damage a burst may take.</li>
 *   <li><b>Verticality tax.</b> {@link AirGuard} — stay airborne high above the floor
 *       for three seconds and you are slammed down, with a jetpack stall.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class WatcherBalance {
    private WatcherBalance() {
    }

    /** Per-tier damage multiplier, indexed by {@link #age}. */
    static final float[] MULT = {1.0f, 1.15f, 1.4f, 1.6f, 1.8f, 2.0f};
    /** Per-tier percent-of-max floor. */
    static final float[] PERCENT = {0f, 0f, 0.02f, 0.03f, 0.03f, 0.04f};
    /** Stamina: MaxHP earned per second, and the budget cap as a fraction of MaxHP. */
    static final float RATE = 0.02f;
    static final float BURST = 0.2f;

    /** Other 0 · Clockmaker 1 · Steam Ram 2 · Copper Shepherd 3 · Smelter 4 · Observer 5 */
    public static int age(final Entity e) {
        if (e instanceof Clockmaker) return 1;
        if (e instanceof SteamRam) return 2;
        if (e instanceof CopperShepherd) return 3;
        if (e instanceof Smelter) return 4;
        if (e instanceof Observer) return 5;
        return 0;
    }

    /** Scales damage a watcher boss deals to a player and adds a share of the player's max health. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(final LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide) return;
        // A null source entity gives age 0 and leaves the damage untouched.
        int age = age(event.getSource().getEntity());
        if (age == 0) return;
        // multiplied damage plus the percent floor
        event.setAmount(event.getAmount() * MULT[age]
                + p.getMaxHealth() * PERCENT[age]);
    }

    /** A stamina budget that refills over time up to a cap. */
    public static final class Budget {
        /**
         * -1 means not set yet; the first tick() or take() fills it to the cap.
         */
        private float left = -1f;

        public void tick(final LivingEntity boss, final float windowMult) {
            // The cap follows current max health each tick, so a lower max clamps what is stored.
            float max = boss.getMaxHealth() * BURST;
            if (this.left < 0) this.left = max;
            // Example: with 500 max health the cap is 100, refilled by 0.5 per tick (10 per
            // second) at windowMult 1.
            this.left = Math.min(max, this.left + boss.getMaxHealth() * RATE * windowMult / 20f);
        }

        /** Refills the budget to its cap. */
        public void fill(final LivingEntity boss) {
            this.left = boss.getMaxHealth() * BURST;
        }

        /** Takes up to {@code amount} from the budget and returns how much was taken. */
        public float take(final LivingEntity boss, final float amount) {
            if (this.left < 0) this.left = boss.getMaxHealth() * BURST;
            // Never takes more than is stored, so the result is never above amount.
            float taken = Math.min(amount, Math.max(0f, this.left));
            this.left -= taken;
            return taken;
        }
    }

    /** The verticality tax: hover three seconds and you are slammed down. */
    public static final class AirGuard {
        /** Three seconds airborne. */
        static final int LIMIT = 60;
        /** Higher than this off the floor counts as airborne. */
        static final int HEIGHT = 6;
        /**
         * The stall length in ticks (5 seconds).
         */
        static final int STALL = 100;
        private final Map<UUID, Integer> airborne = new HashMap<>();

        public void tick(final LivingEntity boss, final ServerLevel server,
                         final BlockPos floor, final List<ServerPlayer> fighters) {
            for (ServerPlayer p : fighters) {
                // Counts only when off the ground, out of water and more than 6 blocks above
                // floor's Y.
                boolean high = !p.onGround() && !p.isInWater()
                        && p.getY() - floor.getY() > HEIGHT;
                // Any tick that does not count resets the counter, so the 60 ticks must be
                // consecutive.
                int t = high ? this.airborne.getOrDefault(p.getUUID(), 0) + 1 : 0;
                if (t < LIMIT) {
                    this.airborne.put(p.getUUID(), t);
                    continue;
                }
                // Resets after the slam, so a player still in the air needs another full 60 ticks.
                this.airborne.put(p.getUUID(), 0);
                // slam the player down and stall the jetpack and glider
                p.hurt(boss.damageSources().mobAttack(boss), 3f);
                // Drives the player down at 1.6 per tick and keeps 20% of horizontal speed;
                // hurtMarked sends this to the client.
                p.setDeltaMovement(p.getDeltaMovement().x * 0.2, -1.6, p.getDeltaMovement().z * 0.2);
                p.hurtMarked = true;
                ModuleNet.cooldown(p, ArmorModule.JETPACK, STALL, STALL);
                ModuleNet.cooldown(p, ArmorModule.GLIDER, STALL, STALL);
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1,
                        p.getZ(), 20, 0.4, 0.6, 0.4, 0.1);
                server.playSound(null, p.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                        SoundSource.HOSTILE, 0.8f, 1.4f);
                // true shows the text on the action bar rather than in chat.
                p.displayClientMessage(Component.translatable("elysiumcore.watcher.grounded")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }
}
