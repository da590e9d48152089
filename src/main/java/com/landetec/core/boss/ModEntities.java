/*
 * Declares nine entity types under the elysiumcore namespace, each with its hitbox size, tracking
 * range and update rate, and supplies attribute sets for the five monster types. register attaches
 * the deferred register and the attribute listener to the mod event bus, and the holders resolve
 * only after that. GearSaw reads GEAR_SAW in its spawning constructor, and the spawn eggs in
 * ModItems point at the zombie and skeleton holders.
 */
package com.landetec.core.boss;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "elysiumcore");

    public static final DeferredHolder<EntityType<?>, EntityType<ElysiumGuardian>> GUARDIAN =
            ENTITY_TYPES.register("elysium_guardian", () -> EntityType.Builder.of(ElysiumGuardian::new, MobCategory.MONSTER)
                    .sized(3.0F, 3.0F).fireImmune().clientTrackingRange(16)
                    .build("elysium_guardian"));

    public static final DeferredHolder<EntityType<?>, EntityType<GearSaw>> GEAR_SAW =
            ENTITY_TYPES.register("gear_saw", () -> EntityType.Builder.<GearSaw>of(GearSaw::new, MobCategory.MISC)
                    .sized(1.2F, 1.2F).clientTrackingRange(8).updateInterval(2)
                    .build("gear_saw"));

    public static final DeferredHolder<EntityType<?>, EntityType<SteamImp>> STEAM_IMP =
            ENTITY_TYPES.register("steam_imp", () -> EntityType.Builder.of(SteamImp::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.2F).fireImmune().clientTrackingRange(10)
                    .build("steam_imp"));

    public static final DeferredHolder<EntityType<?>, EntityType<CombatDrone>> COMBAT_DRONE =
            ENTITY_TYPES.register("combat_drone", () -> EntityType.Builder.of(CombatDrone::new, MobCategory.MONSTER)
                    .sized(1.0F, 0.7F).clientTrackingRange(10)
                    .build("combat_drone"));

    public static final DeferredHolder<EntityType<?>, EntityType<ConductorCrystal>> CONDUCTOR_CRYSTAL =
            ENTITY_TYPES.register("conductor_crystal", () -> EntityType.Builder.of(ConductorCrystal::new, MobCategory.MISC)
                    .sized(1.6F, 1.6F).fireImmune().clientTrackingRange(16).updateInterval(Integer.MAX_VALUE)
                    .build("conductor_crystal"));

    public static final DeferredHolder<EntityType<?>, EntityType<BossVfx>> BOSS_VFX =
            ENTITY_TYPES.register("boss_vfx", () -> EntityType.Builder.of(BossVfx::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).noSave().fireImmune().clientTrackingRange(16).updateInterval(20)
                    .build("boss_vfx"));

    public static final DeferredHolder<EntityType<?>, EntityType<LaserBeam>> LASER_BEAM =
            ENTITY_TYPES.register("laser_beam", () -> EntityType.Builder.of(LaserBeam::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).noSave().fireImmune().clientTrackingRange(16).updateInterval(1)
                    .build("laser_beam"));

    public static final DeferredHolder<EntityType<?>, EntityType<CoreZombie>> CORE_ZOMBIE =
            ENTITY_TYPES.register("core_zombie", () -> EntityType.Builder.of(CoreZombie::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.74F).clientTrackingRange(8)
                    .build("core_zombie"));

    public static final DeferredHolder<EntityType<?>, EntityType<CoreSkeleton>> CORE_SKELETON =
            ENTITY_TYPES.register("core_skeleton", () -> EntityType.Builder.of(CoreSkeleton::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.99F).eyeHeight(1.74F).clientTrackingRange(8)
                    .build("core_skeleton"));

    private ModEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        modBus.addListener(ModEntities::onAttributes);
    }

    /**
     * Only the five monster-category types get attribute sets; the four misc types receive none
     * here.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(GUARDIAN.get(), ElysiumGuardian.createAttributes().build());
        event.put(STEAM_IMP.get(), SteamImp.createAttributes().build());
        event.put(COMBAT_DRONE.get(), CombatDrone.createAttributes().build());
        event.put(CORE_ZOMBIE.get(), CoreZombie.createAttributes().build());
        event.put(CORE_SKELETON.get(), CoreSkeleton.createAttributes().build());
    }
}
