// Stand-in for NeoForge's SoundAction: names a moment a fluid type plays a sound for.
package net.neoforged.neoforge.common;

public record SoundAction(String name) {
}
