// Stand-in for NeoForge's KeyModifier: the modifier key a key mapping needs held (none or shift here).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.gui.screens.Screen;

public enum KeyModifier {
    SHIFT("Shift"),
    NONE("");

    public final String displayName;

    KeyModifier(String displayName) {
        this.displayName = displayName;
    }

    public boolean isActive() {
        return this == NONE || Screen.hasShiftDown();
    }
}
