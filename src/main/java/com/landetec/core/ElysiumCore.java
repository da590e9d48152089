/*
 * Mod entry point: the constructor registers the common config and hands the mod event bus to each
 * content registry holder. It then raises the upper bound of the max health attribute, so
 * modifiers such as the boss team scaling can push max health past the vanilla ceiling.
 */
package com.landetec.core;

import com.landetec.core.armor.ModArmor;
import com.landetec.core.boss.ModBlocks;
import com.landetec.core.boss.ModEffects;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.boss.ModItems;
import com.landetec.core.boss.ModSounds;
import com.landetec.core.monument.Monuments;
import com.landetec.core.synth.ModMenus;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.watcher.Decals;
import com.landetec.core.watcher.Watchers;
import com.landetec.core.worldgen.ModWorldgen;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(ElysiumCore.MODID)
public class ElysiumCore {
    public static final String MODID = "elysiumcore";
    public static final Logger LOGGER = LogUtils.getLogger();
    /** Upper bound of the max health attribute: 1 million life points. */
    static final double MAX_HEALTH_CAP = 1_000_000;

    public ElysiumCore(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        ModEffects.register(modBus);
        ModItems.register(modBus);
        ElysiumTab.register(modBus);
        ModBlocks.register(modBus);
        ModSynthesis.register(modBus);
        ModMenus.register(modBus);
        Monuments.register(modBus);
        Watchers.register(modBus);
        ModArmor.register(modBus);
        Decals.register(modBus);
        ModWorldgen.register(modBus);

        // The bound is only ever raised, so a higher cap set elsewhere is not lowered; with the
        // vanilla bound of 1024, a boss scaled past it would be clamped there, and after this the
        // clamp sits at 1,000,000.
        if (Attributes.MAX_HEALTH.value() instanceof RangedAttribute range && range.maxValue < MAX_HEALTH_CAP) {
            range.maxValue = MAX_HEALTH_CAP;
        }
    }
}
