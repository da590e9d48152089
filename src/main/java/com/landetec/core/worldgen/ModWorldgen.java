/*
 * Registers the lair structure type under the elysiumcore namespace through a deferred register,
 * whose LAIR entry serializes structures with LairStructure.CODEC once registration has run.
 */
package com.landetec.core.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Structure types registered by the mod. */
public final class ModWorldgen {
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "elysiumcore");

    /** The lair structure type; see {@link LairStructure}. */
    public static final DeferredHolder<StructureType<?>, StructureType<LairStructure>> LAIR =
            STRUCTURE_TYPES.register("lair", () -> () -> LairStructure.CODEC);

    private ModWorldgen() {}

    /**
     * Must be given the mod's event bus before registries are built; otherwise the LAIR holder
     * used by LairStructure.type() is never bound.
     */
    public static void register(IEventBus modBus) {
        STRUCTURE_TYPES.register(modBus);
    }
}
