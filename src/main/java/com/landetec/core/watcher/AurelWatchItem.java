/*
 * Right-clicking the watch on the server gives every living hostile mob near the player Slowness
 * and Weakness, draws a particle ring at the zone edge and a smaller one around the player, plays
 * two sounds and starts a cooldown. The client branch only reports success, so the effects and the
 * cooldown come from the server side alone.
 */
package com.landetec.core.watcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Aurel's Watch. Using it opens a 10-block zone around the player: every
 * hostile inside is dealt Slowness and Weakness, with no damage, and the watch
 * then goes on cooldown.
 */
public class AurelWatchItem extends Item {
    /**
     * The search box extends 10 blocks past the player's hitbox on each axis, while the edge ring
     * is a circle of radius 10, so mobs in the box corners are affected outside the drawn ring.
     */
    private static final double RADIUS = 10.0;
    /** Slowness / Weakness duration — 5 seconds. */
    private static final int DURATION = 100;
    /** Cooldown in ticks (45 s). */
    private static final int COOLDOWN = 45 * 20;

    public AurelWatchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level instanceof ServerLevel server) {
            // Sweep every hostile inside the zone around the player.
            for (Mob mob : server.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(RADIUS), m -> m instanceof Enemy && m.isAlive())) {
                // Amplifier 3 gives Slowness IV and amplifier 0 gives Weakness I, each lasting 100
                // ticks, or 5 seconds at 20 ticks per second.
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DURATION, 3));
                mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, DURATION, 0));
                server.sendParticles(ParticleTypes.WAX_ON, mob.getX(), mob.getY() + mob.getBbHeight() / 2.0,
                        mob.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
            }

            // The zone: a ring of light at its edge near the ground, and a small
            // gilded ring around the player.
            for (int i = 0; i < 72; i++) {
                // 72 steps place a point every 5 degrees; the i % 3 test below makes the inner
                // ring 24 points, one every 15 degrees.
                double a = 2.0 * Math.PI * i / 72.0;
                server.sendParticles(ParticleTypes.END_ROD, player.getX() + Math.cos(a) * RADIUS,
                        player.getY() + 0.3, player.getZ() + Math.sin(a) * RADIUS, 1, 0.0, 0.05, 0.0, 0.01);
                if (i % 3 == 0) {
                    server.sendParticles(ParticleTypes.WAX_ON, player.getX() + Math.cos(a) * 2.0,
                            player.getY() + 1.2, player.getZ() + Math.sin(a) * 2.0, 1, 0.0, 0.0, 0.0, 0.2);
                }
            }
            // A null player sends the sound to every nearby listener, the user included.
            level.playSound(null, player.blockPosition(), Watchers.CLOCK_CHIME.get(),
                    SoundSource.PLAYERS, 1.2F, 1.3F);
            level.playSound(null, player.blockPosition(), Watchers.CLOCK_REWIND.get(),
                    SoundSource.PLAYERS, 0.7F, 1.6F);

            // The 900-tick cooldown starts even when no hostile was found.
            player.getCooldowns().addCooldown(this, COOLDOWN);
        }
        // This gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The tooltip shows grey lore, the gold usage line, then dark grey lore.
        tooltip.add(Component.translatable("item.elysiumcore.aurel_watch.lore.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.elysiumcore.aurel_watch.use").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("item.elysiumcore.aurel_watch.lore.2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
