// Stand-in for NeoForge's SelectMusicEvent: picks the music the client should play now.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

public class SelectMusicEvent extends Event {
    @Nullable
    private Music music;

    public SelectMusicEvent(@Nullable Music music) {
        this.music = music;
    }

    @Nullable
    public Music getMusic() {
        return music;
    }

    public void setMusic(@Nullable Music music) {
        this.music = music;
    }
}
