package com.landetec.core.client;

import com.landetec.core.boss.ElysiumArena;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.ModSounds;
import com.landetec.core.watcher.WatcherBoss;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

/** Boss music: in the arena the guardian's phase picks the track; outside, Watchers play their own themes. */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class BossMusic {

    /**
     * Tracks are built on first use and then reused for the rest of the session.
     */
    private static Music awaken;
    private static Music steel;
    private static Music quantum;
    private static Music clockmaker;

    /**
     * One Music per Watcher entity type, created the first time that type is heard.
     */
    private static final java.util.Map<net.minecraft.world.entity.EntityType<?>, Music> WATCHER_MUSIC =
            new java.util.HashMap<>();

    /** The theme for a Watcher, by its kind; the Observer's is the fallback. */
    private static net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> watcherTrack(WatcherBoss boss) {
        if (boss instanceof com.landetec.core.watcher.SteamRam) return com.landetec.core.watcher.Watchers.MUSIC_STEAM_RAM;
        if (boss instanceof com.landetec.core.watcher.CopperShepherd) return com.landetec.core.watcher.Watchers.MUSIC_COPPER_SHEPHERD;
        if (boss instanceof com.landetec.core.watcher.Smelter) return com.landetec.core.watcher.Watchers.MUSIC_SMELTER;
        return com.landetec.core.watcher.Watchers.MUSIC_OBSERVER;
    }

    private BossMusic() {}

    private static Music music(net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound) {
        // Zero delays and replace-current set to true, so a boss track cuts in at once instead of
        // waiting for the current music to end.
        return new Music(sound, 0, 0, true);
    }

    @SubscribeEvent
    static void onSelectMusic(SelectMusicEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, the music the game picked stays.
        if (mc.player == null || mc.level == null) return;
        // A living Clockmaker within 48 blocks (a box, not a sphere) wins over every other
        // Watcher.
        if (!ElysiumArena.isArena(mc.level)) {
            // Outside the arena: the Watchers keep their themes.
            if (!mc.level.getEntitiesOfClass(com.landetec.core.watcher.Clockmaker.class,
                    mc.player.getBoundingBox().inflate(48), LivingEntity::isAlive).isEmpty()) {
                if (clockmaker == null) clockmaker = music(com.landetec.core.watcher.Watchers.MUSIC_CLOCKMAKER);
                event.setMusic(clockmaker);
                return;
            }
            // The first living Watcher in range sets the theme; Observer copies don't count.
            for (var boss : mc.level.getEntitiesOfClass(WatcherBoss.class,
                    mc.player.getBoundingBox().inflate(48),
                    b -> b.isAlive() && !(b instanceof com.landetec.core.watcher.Observer o && o.isCopy()))) {
                event.setMusic(WATCHER_MUSIC.computeIfAbsent(boss.getType(), t -> music(watcherTrack(boss))));
                return;
            }
            // No Watcher nearby: the game's own choice stands.
            return;
        }

        // In the arena: the living guardian's phase picks the track.
        java.util.List<ElysiumGuardian> cores = mc.level.getEntitiesOfClass(
                ElysiumGuardian.class, mc.player.getBoundingBox().inflate(96),
                g -> g.isAlive() && !g.isEcho());
        if (cores.isEmpty()) return;    // no guardian: leave the music as it is.

        // All three are created together, so checking awaken alone is enough.
        if (awaken == null) {
            awaken = music(ModSounds.MUSIC_AWAKEN);
            steel = music(ModSounds.MUSIC_STEEL);
            quantum = music(ModSounds.MUSIC_QUANTUM);
        }
        // With several guardians, the first in the list decides. Phase 5 and up is quantum, 3–4 is
        // steel, anything lower is awaken.
        int phase = cores.get(0).getPhase();
        event.setMusic(phase >= 5 ? quantum : (phase >= 3 ? steel : awaken));
    }
}
