/*
 * Declares the mod's sound events as deferred registry entries. Each public holder field calls the
 * private register(String), which queues a supplier on the shared SOUNDS register. Nothing is
 * created until register(IEventBus) has hooked that register onto the mod event bus and the
 * sound-event registry is filled. After that, callers such as SteamImp and WreckageBeacon read the
 * events through get() when they play them.
 */
package com.landetec.core.boss;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * This must stay declared above every holder field. Static fields initialise from top to
     * bottom, and each holder's initialiser calls register(String), which would hit a null SOUNDS
     * if this line came later. The second argument is the namespace that register(String) also
     * uses when it builds each ResourceLocation.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "elysiumcore");

    // Boss / events
    public static final DeferredHolder<SoundEvent, SoundEvent> HUM = register("boss.hum");
    /**
     * WreckageBeacon.wake plays this at volume 3.0. Because these are variable-range events, a
     * louder play carries further.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AWAKEN = register("boss.awaken");
    public static final DeferredHolder<SoundEvent, SoundEvent> PULSE = register("boss.pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVE = register("boss.dive");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAWS = register("boss.saws");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEAM_CHARGE = register("boss.steam_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEAM_BURST = register("boss.steam_burst");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZAP = register("boss.zap");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_CHARGE = register("boss.laser_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_FIRE = register("boss.laser_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON = register("boss.summon");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLINK = register("boss.blink");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVITY = register("boss.gravity");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIFT = register("boss.shift");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEATH = register("boss.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> HURT = register("boss.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_DOWN = register("boss.shield_down");

    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_UP = register("boss.shield_up");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEFLECT = register("boss.deflect");

    public static final DeferredHolder<SoundEvent, SoundEvent> PLATING_HIT = register("boss.plating_hit");

    public static final DeferredHolder<SoundEvent, SoundEvent> PLATING_BREAK = register("boss.plating_break");

    public static final DeferredHolder<SoundEvent, SoundEvent> BOLT = register("boss.bolt");

    public static final DeferredHolder<SoundEvent, SoundEvent> VICTORY = register("boss.victory");
    /**
     * The dots in these names are just part of the path, so this id is boss.music.awaken in the
     * mod namespace. The sound definitions in the resource pack must use the same key.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_AWAKEN = register("boss.music.awaken");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_STEEL = register("boss.music.steel");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_QUANTUM = register("boss.music.quantum");

    // Entities
    public static final DeferredHolder<SoundEvent, SoundEvent> SAW_SPIN = register("saw.spin");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRYSTAL_HUM = register("crystal.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRYSTAL_BREAK = register("crystal.break");
    /**
     * These four imp entries are SteamImp's ambient, shot, hurt and death sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> IMP_AMBIENT = register("imp.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMP_SHOOT = register("imp.shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMP_HURT = register("imp.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMP_DEATH = register("imp.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_AMBIENT = register("drone.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_HURT = register("drone.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_DEATH = register("drone.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_WINDUP = register("drone.windup");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_EXPLODE = register("drone.explode");

    // Summoning ritual
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_START = register("ritual.start");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_PULSE = register("ritual.pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_OPEN = register("ritual.open");

    private ModSounds() {}

    /**
     * Builds the id from the fixed namespace and the given path, so "boss.hum" becomes
     * elysiumcore:boss.hum. It registers a variable-range event, whose audible distance follows
     * the volume passed when the sound is played. The same name is also the register key, so two
     * fields with one name would collide.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", name)));
    }

    /**
     * Overloads the private register(String) by parameter type. Call it once on the mod bus during
     * construction; calling a holder's get() before registration has run throws instead of
     * returning a sound.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
