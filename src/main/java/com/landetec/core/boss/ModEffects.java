/*
 * Registers the decay effect and, through a game-bus listener, cuts every heal received by an
 * entity carrying it to 40%; for example, a 5-point heal becomes 2.
 */
package com.landetec.core.boss;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Boss status effects. Decay scales down any healing the affected entity receives. */
@EventBusSubscriber(modid = "elysiumcore")
public final class ModEffects {
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "elysiumcore");

    /** Fraction of a heal that actually lands while decayed. */
    public static final float DECAY_HEAL_FACTOR = 0.4F;

    public static final DeferredHolder<MobEffect, MobEffect> DECAY =
            EFFECTS.register("decay", DecayEffect::new);

    private static final class DecayEffect extends MobEffect {
        DecayEffect() {
            // Harmful category, with the colour shown for the effect.
            super(MobEffectCategory.HARMFUL, 0x7A2FD0);
        }
    }

    private ModEffects() {
    }

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }

    @SubscribeEvent
    static void onHeal(LivingHealEvent event) {
        if (event.getEntity().hasEffect(DECAY)) {
            event.setAmount(event.getAmount() * DECAY_HEAL_FACTOR);
        }
    }
}
